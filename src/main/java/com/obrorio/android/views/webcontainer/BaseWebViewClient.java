/*
 * Base web view client for the container that turns a page load error into a single
 * retry-or-cancel dialog; subclasses supply their own back handling.
 */
package com.obrorio.android.views.webcontainer;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.moolocker.R;

abstract class BaseWebViewClient extends WebViewClient {
    private final WebContainerView container;

    BaseWebViewClient(WebContainerView container) {
        this.container = container;
    }

    protected abstract void onBackPressed();

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The container-wide flag keeps a burst of failing resources from stacking dialogs; it is
        // set before the dialog is shown.
        if (container.dialogShown) return;
        container.setDialogShown(true);
        DialogButtonListener listener = new DialogButtonListener(container, this);
        // Both buttons go to one DialogButtonListener, and because the dialog is not cancelable,
        // the buttons are the only way to close it.
        new AlertDialog.Builder(view.getContext())
                .setMessage(R.string.obrorio_load_error)
                .setPositiveButton(R.string.obrorio_retry, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }
}
