package torvito.common;

import android.app.Activity;
import android.content.Context;

import torvito.backend.model.NoticeResponse;

public class Update {
    public interface Listener {
        void onUpdateRequested(boolean cashback, boolean marketing, boolean force);

        void onSettingsAction();

        void onCashbackUpdate();

        void onPageIndexChanged(int id, int index, boolean show);
    }

    public static void check(Context context, NoticeResponse notice, Listener listener) {
    }

    public static void showUpdateDialog(Activity activity, NoticeResponse notice, boolean marketing, boolean force, Listener listener) {
    }

    public static void promptUninstall(Context context, String packageName) {
    }

    public static void release() {
    }

    public static void dismiss() {
    }
}
