/*
 * Static helpers, most of them going through App.getContext(): time in unix seconds, locale and
 * network facts, unit and string conversions, a shutdown dialog and an invite share sheet.
 */
package torvito.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.moolocker.R;

import java.util.Calendar;
import java.util.Locale;

import torvito.backend.model.ProfileResponse;
import torvito.core.App;

public class Utils {
    public static int getCurrentTimestamp() {
        // Dividing the milliseconds by 1000 truncates before the int cast, e.g. 1,700,000,000,999
        // ms gives 1,700,000,000.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static int now() {
        return getCurrentTimestamp();
    }

    /**
     * A calendar at the given unix time in seconds.
     */
    public static Calendar toCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // timestamp is a long, so multiplying by 1000 cannot overflow an int: 1,700,000,000
        // becomes 1,700,000,000,000 ms.
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar;
    }

    /**
     * Server numbers come with grouping ("1,234"); this leaves the digits.
     */
    public static String normalizeNumber(String number) {
        // Every character except digits and minus is dropped: "1,234" gives "1234", while null, ""
        // or "n/a" leave nothing and give "0".
        String digits = number == null ? "" : number.replaceAll("[^0-9-]", "");
        return digits.isEmpty() ? "0" : digits;
    }

    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkCapabilities gives null when there is no active network.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return "none";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "vpn";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return "mobile";
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getPackageName() {
        return App.getContext().getPackageName();
    }

    public static String getAppName() {
        return App.getContext().getString(R.string.app_name);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching return true means it is installed.
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(int dp) {
        // Scales by display density and rounds: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
    }

    public static String encodeToken(String token) {
        // The string's bytes in the default charset become URL-safe Base64 on one line with
        // padding kept: "ab" gives "YWI=".
        return Base64.encodeToString(token.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static void showSnackbar(String message, View view) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void showShutdown(final Activity activity, boolean cancelable) {
        // Skipped for a finishing activity, whose window is about to go away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only the OK button finishes the activity; when the dialog is cancelable, back just
        // closes the dialog and leaves the activity open.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog))
                .setCancelable(cancelable)
                .setMessage(String.format(activity.getString(R.string.shutdown_message), getAppName()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void shareInviteUrl(Context context, ProfileResponse profileResponse) {
        // Returns without sharing when any of these is null, so callers need no null checks of
        // their own.
        if (context == null || profileResponse == null || profileResponse.profile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, profileResponse.profile.invite_url);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.invite));
        // The context may be the application context, which can only start an activity in a new
        // task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
