/*
 * Compares the notice's version code with the installed one and reports the result, plus any
 * cashback update, through a Listener. Showing the dialog is left to the caller through
 * showUpdateDialog. At most one dialog is kept in a static field, so a request made while it shows
 * is dropped. The listener given to showUpdateDialog stays in a static field for the exit button
 * until release() clears it.
 */
package torvito.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.moolocker.R;

import torvito.backend.model.NoticeResponse;
import torvito.util.ResourcesUtil;
import torvito.util.Utils;

/**
 * App updates announced by the notice: a newer version code asks for the update dialog.
 */
public class Update {
    private static AlertDialog dialog;
    private static Listener listener;

    public interface Listener {
        void onUpdateRequested(boolean available, boolean marketing, boolean force);

        void onSettingsAction();

        void onCashbackUpdate();

        void onPageIndexChanged(int id, int index, boolean show);
    }

    public static void check(Context context, NoticeResponse notice, Listener updateListener) {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package reports nothing, not even a cashback update.
            return;
        }
        if (notice.cashback_update) {
            updateListener.onCashbackUpdate();
        }
        // available is true only for a newer code, e.g. a notice of 42 against an installed 41.
        // Marketing and force pass through whatever available is.
        updateListener.onUpdateRequested(notice.version_code > installed, notice.marketing_update, notice.force_update);
    }

    public static void showUpdateDialog(final Activity activity, NoticeResponse notice, boolean marketing, boolean force, Listener updateListener) {
        // && binds tighter than ||, so the last test means a dialog exists and is showing.
        if (activity == null || activity.isFinishing() || dialog != null && dialog.isShowing()) {
            return;
        }
        listener = updateListener;
        String message = ResourcesUtil.getString(marketing ? R.string.update_marketing_message : R.string.update_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
                .setCancelable(!force)
                .setTitle(R.string.update_title)
                .setMessage(String.format(message, Utils.getAppName()))
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Opens this package's store page; the dialog closes after the click.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                });
        if (force) {
            // a forced update leaves only leaving the app
            builder.setNegativeButton(R.string.update_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onSettingsAction();
                    }
                }
            });
        } else {
            builder.setNegativeButton(R.string.update_later, null);
        }
        dialog = builder.show();
    }

    public static void promptUninstall(Context context, String packageName) {
        // ACTION_DELETE with a package: URI asks the system to uninstall that package, and the
        // user must confirm.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }

    public static void release() {
        listener = null;
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when it was not showing, so the next showUpdateDialog call is not blocked.
        dialog = null;
    }
}
