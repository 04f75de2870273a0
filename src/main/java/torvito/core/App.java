/*
 * The Application subclass stores itself in a static field on creation, so getContext,
 * getImageLoader and getLockerManager work anywhere after onCreate. getJsonParser and getGson
 * return the same Gson instance, and the LockerManager is created lazily on first use.
 */
package torvito.core;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import moo.locker.LockerManager;
import torvito.common.Facebook;

public class App extends Application {
    private static App instance;
    private static final Gson gson = new Gson();
    private static LockerManager lockerManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Facebook.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static Gson getJsonParser() {
        return gson;
    }

    public static Gson getGson() {
        return gson;
    }

    public static Picasso getImageLoader() {
        return Picasso.with(instance);
    }

    public static LockerManager getLockerManager() {
        if (lockerManager == null) {
            lockerManager = new LockerManager(instance);
        }
        return lockerManager;
    }
}
