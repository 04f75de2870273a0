/*
 * Handles the two buttons of a dialog shown over the web container. The positive button resets the
 * nav bar and reloads whichever web view is active, preferring the offer view when it exists. The
 * negative button hands off to the client's back handling. In either case the container is then
 * told that the dialog is gone.
 */
package com.obrorio.android.views.webcontainer;

import android.content.DialogInterface;
import android.webkit.WebView;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    private BaseWebViewClient client;
    private WebContainerView container;

    DialogButtonListener(WebContainerView container, BaseWebViewClient client) {
        this.container = container;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                container.navBar.reset();
                // Load a blank page, then reload the active web view
                WebView view;
                if (container.offerWebView != null) {
                    container.offerWebView.loadUrl("about:blank");
                    view = container.offerWebView;
                } else {
                    container.offerwallWebView.loadUrl("about:blank");
                    view = container.offerwallWebView;
                }
                view.reload();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                client.onBackPressed();
                break;
        }
        // This runs for any button value, including neutral, so the dialog flag is cleared
        // whatever was pressed.
        container.setDialogShown(false);
    }
}
