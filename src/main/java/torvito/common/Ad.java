/*
 * Opens offer destinations in the app's screens: single offers and offer walls go to
 * WebviewActivity with a page type extra, and the obrorio link opens in WebContainerActivity. The
 * offer walls get the member id appended as uid to their Link address.
 */
package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrorio.android.views.webcontainer.WebContainerActivity;
import com.torvito.TorvitoAdTrackingService;

import torvito.activity.WebviewActivity;
import torvito.backend.Link;
import torvito.core.App;

public class Ad {
    public static void open(Activity activity, torvito.backend.model.Ad ad, String url, boolean fromOffer) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra("webview.type.page", "offer.page");
        // An explicit url wins; with a null url the ad's own url becomes the tracking address.
        intent.putExtra("tracking_url", url != null ? url : ad.url);
        activity.startActivity(intent);
    }

    public static void setupReferral(Context context, boolean enabled) {
        if (enabled) {
            context.startService(new Intent(context, TorvitoAdTrackingService.class));
        }
    }

    public static void openAdscendMedia(Activity activity, String memberId) {
        openOfferWall(activity, Link.adscendmedia + "uid=" + memberId);
    }

    public static void openPeanutLabs(Context context, String memberId) {
        openOfferWall(context, Link.peanutlabs + "uid=" + memberId);
    }

    private static void openOfferWall(Context context, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("webview.type.page", "other_page");
        intent.putExtra("other_url", url);
        context.startActivity(intent);
    }

    public static void openObroRio() {
        Intent intent = new Intent(App.getContext(), WebContainerActivity.class);
        intent.setData(Uri.parse(Link.obrorio));
        // Started from the application context rather than an activity, so the new task flag is
        // needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
