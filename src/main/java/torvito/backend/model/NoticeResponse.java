/*
 * Gson model of the notice fetched by NoticeBackend: switches and limits for each offer source as
 * Feature values, the version and update flags that Update.check compares with the installed
 * version, and the notices text lines.
 */
package torvito.backend.model;

public class NoticeResponse {
    public boolean allow_daily_gem;
    public Feature video;
    public Feature code;
    public Feature obrorio;
    public Feature peanutlab;
    public Feature adscendmedia;
    public boolean is_staff;
    public boolean is_police;
    public boolean allow_emulator;
    public boolean allow_lockscreen_app_priority;
    public int lockscreen_app_priority;
    public boolean shutdown;
    public String[] uninstall;
    public String[] notices;
    public int version_code;
    public boolean force_update;
    public boolean marketing_update;
    public boolean cashback_update;

    public static class Feature {
        public boolean enable;
        public int limit;
    }
}
