package torvito.core;

public class Config {
    public static final boolean DEBUG = false;
    public static final String appKey = "moolocker";
    public static final String MOPUB_AD_UNIT_ID = "moolocker-rewarded";

    // The app server; the system property points it at this machine.
    public static String apiUrl = System.getProperty("moolocker.api", "http://localhost:8080/");

    public static String lockerConfig = null;
    public static boolean lockerPromptDisabled = false;
    public static String overrideId = null;
    public static String overrideEmail = null;
}
