/*
 * Builds a plain message dialog from current values: the cached member's uid, the app key, the API
 * address, the language and the network type, with a single OK button.
 */
package torvito.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import torvito.backend.ProfileBackend;
import torvito.core.Config;
import torvito.util.Utils;

/**
 * The member and setup facts as plain text, for support.
 */
public class DebugDialog extends DialogFragment {
    public static DebugDialog newInstance(Bundle args) {
        DebugDialog dialog = new DebugDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read each time the dialog is created, so it shows the values of that moment; with no
        // cached profile the uid line reads "uid: null".
        String facts = "uid: " + ProfileBackend.getUserId()
                + "\napp key: " + Config.appKey
                + "\napi: " + Config.apiUrl
                + "\nlanguage: " + Utils.getLanguage()
                + "\nnetwork: " + Utils.getNetworkType();
        return new AlertDialog.Builder(getActivity())
                .setMessage(facts)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
