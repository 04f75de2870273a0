/*
 * Drives a YouTube player through a series of gigs. startGig pauses playback, shows the waiting
 * widgets and posts a DelayRunnable, which loads the gig's video after delayMillis. While that
 * video plays, onCurrentSecond counts the skip button down to minWatchTime and then reports the
 * gig to the Listener once. A next gig offered through onGigReady is kept in pendingGig. It starts
 * at once when auto-skip is on or the last video has ended; otherwise it waits for the skip button
 * or the end of playback. The player callbacks and the click handlers share the flags isPlaying,
 * videoFinished and countingDown.
 */
package torvito.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import torvito.backend.model.YoutubeGigsResponse;
import torvito.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moolocker.R;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;

public class CustomYoutubeUIController extends AbstractYouTubePlayerListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public interface Listener {
        void onSkipEligible(String gigId, int ts);
        void onStopRequested();
        void onUnavailable();
    }

    /**
     * Runs on the main looper once the delay has passed. Setting countingDown arms the eligibility
     * check in onCurrentSecond for the newly loaded video. Clearing pendingGig discards any gig
     * handed in during the delay.
     */
    class DelayRunnable implements Runnable{

        private String videoId;

        public DelayRunnable(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void run() {
            countingDown = true;
            player.loadVideo(videoId, 0);
            videoFinished = false;
            pendingGig = null;

            progressBar.setVisibility(View.GONE);
            autoSkipContainer.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }
    }

    private Context context;

    private Listener listener;

    private Button skipButton;
    private View progressBar;
    private View panel;
    private SwitchCompat autoSkipSwitch;
    private View autoSkipContainer;
    private Button stopButton;

    private boolean isPlaying;
    /**
     * Set when the player reports ENDED and cleared when the next video loads. onGigReady reads it
     * to start a new gig at once instead of queueing it.
     */
    private boolean videoFinished;

    // delay video next gigs
    private int delayMillis = 10000;

    private Handler handler;

    // counter down duration for eligible gig rewards
    private int minWatchTime;
    private String gigId;
    /**
     * gigId and timestamp are copied from the started gig and passed back unchanged through
     * onSkipEligible.
     */
    private int timestamp;

    /**
     * The next gig, held until the skip button, the end of the video or auto-skip starts it; null
     * when none is queued.
     */
    private YoutubeGigsResponse pendingGig;

    /**
     * True from the video load until eligibility fires. It gates both branches of onCurrentSecond,
     * so the listener hears about each loaded video at most once.
     */
    private boolean countingDown;

    private YouTubePlayer player;

    private SharedPreferencesUtil prefs;

    /**
     * The listener is taken only from the context, so it stays null when the context does not
     * implement Listener. The delayMillis argument replaces the field's default.
     */
    public CustomYoutubeUIController(Context context, View rootView, YouTubePlayer player, int delayMillis) {
        this.context = context;

        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }

        this.player = player;

        this.delayMillis = delayMillis;

        bindViews(rootView);

        prefs = new SharedPreferencesUtil(context);

    }

    private void bindViews(View rootView) {
        panel = rootView.findViewById(R.id.panel);
        skipButton = (Button) rootView.findViewById(R.id.skip_button);
        progressBar = rootView.findViewById(moo.locker.R.id.progress_bar);
        autoSkipContainer = rootView.findViewById(R.id.yt_auto_skip_container);
        autoSkipSwitch = (SwitchCompat) rootView.findViewById(R.id.yt_auto_skip);
        stopButton = (Button) rootView.findViewById(R.id.stop_button);

        autoSkipSwitch.setOnCheckedChangeListener(this);
        skipButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onStateChange(int state) {
        if (state == 1 || state == 3 || state == 5){
            // PLAYING (1) or BUFFERING (3) or VIDEO CUED (5), start or continue video
            isPlaying = true;
            // A transparent panel lets the video show through; startGig and onError paint it
            // black.
            panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else if (state == 0) {
            // ENDED, prepare next gig
            isPlaying = false;

            // The queued gig starts before videoFinished is set, so the flag ends up true even
            // when a new gig has just started. It is cleared only when that gig's video loads.
            if (pendingGig != null) {
                startGig(pendingGig);
            }

            // mark loaded video (gig) finished
            videoFinished = true;
        }
    }

    @Override
    public void onCurrentSecond(float second) {

        // Eligibility fires once the rounded second reaches minWatchTime, even past it after a
        // jump, and only once per video because countingDown is then cleared. With minWatchTime
        // 30, at 12.4s the button shows 18.
        int currentTime = Math.round(second);

        if (currentTime >= minWatchTime && countingDown) {

            // reach minWatchEligible for this gig
            countingDown = false;

            // notify listener that this gig is eligible
            listener.onSkipEligible(gigId, timestamp);

            // The skip button hides once the gig is eligible, and showSkipButton makes it visible
            // again when the next gig arrives.
            skipButton.setVisibility(View.GONE);

        } else if (countingDown && currentTime < minWatchTime) {

            skipButton.setVisibility(View.VISIBLE);

            // counting down gig rewards eligible
            showCountdown(String.format(ResourcesUtil.getString(R.string.yt_skip_video_count_down),
                    minWatchTime - currentTime));

        }

    }

    @Override
    public void onError(int error) {
        super.onError(error);
        // On any player error the panel goes black and the listener is told the video is
        // unavailable.
        panel.setBackgroundColor(ResourcesUtil.getColor(moo.locker.R.color.black));
        listener.onUnavailable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_button:
                // skip current video
                isPlaying = false;
                // isPlaying is cleared first because startGig does nothing while a video counts as
                // playing. With no queued gig, the click only changes that flag.
                if (pendingGig != null) {
                    startGig(pendingGig);
                }
                break;

            case R.id.stop_button:
                listener.onStopRequested();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.yt_auto_skip:

                autoSkipSwitch.setChecked(isChecked);
                // The choice is stored under yt_is_auto_skip. startGig reads it back to restore
                // the switch, and onGigReady reads it to decide whether to start at once.
                prefs.putBoolean("yt_is_auto_skip", isChecked);

                break;
        }
    }

    public void startGig(YoutubeGigsResponse gig) {
        // Ignored while isPlaying is true, which any PLAYING, BUFFERING or CUED state sets, so
        // callers that must start a gig clear the flag first.
        if (!isPlaying) {

            // pause ytb playing view
            player.pause();

            panel.setBackgroundColor(ResourcesUtil.getColor(moo.locker.R.color.black));

            if (gig.success) {
                minWatchTime = gig.video_info.min_watch_time;
                gigId = gig.gid;
                timestamp = gig.ts;
                progressBar.setVisibility(View.VISIBLE);
                autoSkipContainer.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                autoSkipSwitch.setChecked(prefs.getBoolean("yt_is_auto_skip", false));

                skipButton.setVisibility(View.GONE);

                // The field keeps only the latest Handler, and release clears that Handler of
                // pending loads.
                handler = new Handler(Looper.getMainLooper());
                // load the gig's video after the delay
                handler.postDelayed(new DelayRunnable(gig.video_info.id), delayMillis);

                // Clearing pendingGig marks the queued gig as consumed, so neither the ENDED state
                // nor the skip button starts it a second time.
                pendingGig = null;

            } else {

                // A gig without success is never loaded; the listener is told instead.
                listener.onUnavailable();

            }
        }
    }

    /**
     * Cancels any delayed video load still queued on the handler and detaches the switch and stop
     * button listeners.
     */
    public void release() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        autoSkipSwitch.setOnCheckedChangeListener(null);
        stopButton.setOnClickListener(null);
    }

    /**
     * Queues the gig and offers the skip button, starting the gig at once when auto-skip is on or
     * the previous video has ended. For example, with auto-skip off and a video still playing, the
     * gig waits in pendingGig until the user skips or the video ends.
     */
    public void onGigReady(YoutubeGigsResponse gig) {
        pendingGig = gig;

        showSkipButton();

        if (prefs.getBoolean("yt_is_auto_skip", false) || videoFinished) {
            isPlaying = false;
            startGig(gig);
        }
    }

    /**
     * Shows the remaining seconds as disabled button text, so the countdown cannot be tapped;
     * showSkipButton later restores the label and enables the button.
     */
    private void showCountdown(String count) {
        skipButton.setText(count);
        skipButton.setTextSize(12);
        int padding = Utils.dpToPx(8);
        skipButton.setPadding(padding, padding, padding, padding);
        skipButton.setEnabled(false);
    }

    private void showSkipButton() {
        skipButton.setText(R.string.yt_skip_video);
        int padding = Utils.dpToPx(8);
        skipButton.setPadding(padding, padding, padding, padding);
        skipButton.setEnabled(true);
        skipButton.setVisibility(View.VISIBLE);
    }

}
