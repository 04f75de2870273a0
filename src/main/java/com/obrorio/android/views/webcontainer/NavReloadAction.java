/*
 * Nav-bar reload action that clears the offerwall's cache, disk files included, and restarts from
 * the container's initial URL and data.
 */
package com.obrorio.android.views.webcontainer;

final class NavReloadAction implements NavBarCallbacks.NavAction {
    private WebContainerView container;

    NavReloadAction(WebContainerView container) {
        this.container = container;
    }

    @Override
    public final void onTap() {
        container.logger.info("Navigation Bar: RELOAD");
        container.offerwallWebView.clearCache(true);
        container.load(container.initialUrl, container.initialData);
    }
}
