package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrorio.android.views.webcontainer.WebContainerActivity;

import torvito.backend.Link;
import torvito.core.App;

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
        Intent intent = new Intent(App.getContext(), WebContainerActivity.class);
        intent.setData(Uri.parse(Link.obrorio));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
