package com.obrorio.android.views.webcontainer;

import com.obrorio.android.util.encoding.UrlParamDecoder;

final class ContainerController {
    final WebContainerView container;

    ContainerController(WebContainerView container) {
        this.container = container;
    }

    /**
     * Drops any open offer view, then reloads the wall with the URL and data last passed to load.
     */
    void onShowOfferwall(WebContainerView container) {
        container.hideOfferView();
        container.load(container.initialUrl, container.initialData);
    }

    // tp:// calls from the navigation bar's buttons and script
    void onAction(String url) {
        NavBar bar = container.navBar;
        if (url.startsWith("tp://offerwall/")) {
            bar.offerwallAction.onNavigate(UrlParamDecoder.decode(url.substring("tp://offerwall/".length())));
        } else if (url.startsWith("tp://offer/")) {
            bar.offerAction.onNavigate(UrlParamDecoder.decode(url.substring("tp://offer/".length())));
        } else if (url.equals("tp://back")) {
            bar.backAction.onTap();
        } else if (url.equals("tp://up")) {
            bar.upAction.onTap();
        } else if (url.equals("tp://refresh")) {
            bar.refreshAction.onTap();
        } else if (url.equals("tp://reload")) {
            bar.reloadAction.onTap();
        } else if (url.equals("tp://close")) {
            bar.closeAction.onTap();
        }
    }
}
