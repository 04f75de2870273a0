/*
 * Gson model of a video gig reply, with gid and ts for reportWatched.
 */
package torvito.backend.model;

public class YoutubeGigsResponse {
    public boolean success;
    public String gid;
    public int ts;
    public VideoInfo video_info;

    public static class VideoInfo {
        public String id;
        public int min_watch_time;
    }
}
