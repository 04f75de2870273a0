/*
 * Nav-bar up action. With an offer open it only hides the offer view, which returns to the
 * offerwall; otherwise it navigates the container up.
 */
package com.obrorio.android.views.webcontainer;

final class NavUpAction implements NavBarCallbacks.NavAction {
    private WebContainerView container;

    NavUpAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onTap() {
        container.logger.info("Navigation Bar: UP");
        if (container.offerWebView != null) {
            container.hideOfferView();
        } else {
            container.navigateUp();
        }
    }
}
