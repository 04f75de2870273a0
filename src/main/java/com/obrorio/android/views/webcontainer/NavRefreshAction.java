/*
 * Nav-bar refresh action that reloads the current page of the offer web view when one is open, and
 * otherwise the offerwall's page.
 */
package com.obrorio.android.views.webcontainer;

final class NavRefreshAction implements NavBarCallbacks.NavAction {
    private WebContainerView container;

    NavRefreshAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onTap() {
        container.logger.info("Navigation Bar: REFRESH");
        if (container.offerWebView != null)
            container.offerWebView.reload();
        else
            container.offerwallWebView.reload();
    }
}
