/*
 * Sends nav-bar offerwall navigation back to the offerwall. It hides any offer view first so the
 * offerwall is visible, then loads the given URL there.
 */
package com.obrorio.android.views.webcontainer;

final class NavOfferwallAction implements NavBarCallbacks.NavUrlAction {
    private WebContainerView container;

    NavOfferwallAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onNavigate(String url) {
        container.logger.debug("Navigation Bar: OFFERWALL: " + url);
        container.hideOfferView();
        container.offerwallWebView.loadUrl(url);
    }
}
