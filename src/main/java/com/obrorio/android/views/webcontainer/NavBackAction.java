/*
 * Nav-bar back action that logs the tap together with the container's touchpoint, then asks the
 * container to go back.
 */
package com.obrorio.android.views.webcontainer;

final class NavBackAction implements NavBarCallbacks.NavAction {
    private WebContainerView container;

    NavBackAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onTap() {
        container.logger.info("Navigation Bar: BACK - touchpoint " + container.touchpoint);
        container.goBack();
    }
}
