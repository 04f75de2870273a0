package torvito.common;

import android.app.Activity;
import android.content.Context;

public class Ad {
    public static void open(Activity activity, torvito.backend.model.Ad ad, String url, boolean fromOffer) {
    }

    public static void setupReferral(Context context, boolean enabled) {
    }

    public static void openAdscendMedia(Activity activity, String memberId) {
    }

    public static void openPeanutLabs(Context context, String memberId) {
    }

    public static void openObroRio() {
    }
}
