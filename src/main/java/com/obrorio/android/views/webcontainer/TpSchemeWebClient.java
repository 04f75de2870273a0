package com.obrorio.android.views.webcontainer;

import android.webkit.WebView;

final class TpSchemeWebClient extends BaseWebViewClient {
    private ContainerController listener;

    TpSchemeWebClient(ContainerController listener, WebContainerView container) {
        super(container);
        this.listener = listener;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test is case-sensitive and runs before trimming. Returning true stops the
        // WebView from loading the URL.
        if (url.startsWith("tp://")) {
            listener.onAction(url.trim());
            return true;
        }
        return false;
    }

    @Override
    protected final void onBackPressed() {
        listener.onAction("tp://close");
    }
}
