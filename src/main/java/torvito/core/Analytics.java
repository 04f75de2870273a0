/*
 * Sends event, screen and error records to the app log through Logger as one formatted line each,
 * and lazily creates one shared AppEventsLogger on the application context when first asked for
 * it.
 */
package torvito.core;

import com.facebook.appevents.AppEventsLogger;

public class Analytics {
    private static AppEventsLogger logger;

    public static void trackEvent(String category, String action, String label) {
        Logger.info("event " + category + "/" + action + "/" + label);
    }

    public static void trackScreen(String screen) {
        Logger.info("screen " + screen);
    }

    public static void logError(String where, String method, String value) {
        Logger.info("error " + where + "." + method + ": " + value);
    }

    public static AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(App.getContext());
        }
        return logger;
    }
}
