/*
 * Reads strings and colors by resource id through the application context, so callers need no
 * Context of their own.
 */
package torvito.util;

import android.support.v4.content.ContextCompat;

import torvito.core.App;

public class ResourcesUtil {
    public static String getString(int id) {
        return App.getContext().getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(App.getContext(), id);
    }
}
