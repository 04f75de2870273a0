/*
 * Nav-bar close action that logs the tap and then closes the container.
 */
package com.obrorio.android.views.webcontainer;

final class NavCloseAction implements NavBarCallbacks.NavAction {
    private WebContainerView container;

    NavCloseAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onTap() {
        container.logger.info("Navigation Bar: CLOSE");
        container.close();
    }
}
