/*
 * Opens a URL from the nav bar as an offer. It loads the URL into the existing offer web view, or,
 * when there is none, asks the container to open a new offer using the stored context.
 */
package com.obrorio.android.views.webcontainer;

import android.content.Context;

final class NavOfferAction implements NavBarCallbacks.NavUrlAction {
    private Context context;
    private WebContainerView container;

    NavOfferAction(WebContainerView container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public final void onNavigate(String url) {
        container.logger.debug("Navigation Bar: OFFER: " + url);
        if (container.offerWebView != null) {
            container.offerWebView.loadUrl(url);
        } else {
            container.openOffer(context, url);
        }
    }
}
