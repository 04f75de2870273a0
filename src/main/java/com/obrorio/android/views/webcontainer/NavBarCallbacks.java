/*
 * Shared types for the navigation bar: the container and load-state names that NavBar passes to
 * its script view, plus the tap and URL action callbacks.
 */
package com.obrorio.android.views.webcontainer;

public interface NavBarCallbacks {
    enum ContainerType { E_OFFERWALL_CONTAINER, E_OFFER_CONTAINER }

    enum LoadState { E_LOADING_STARTED, E_LOADING_FINISHED }

    interface NavAction {
        void onTap();
    }

    interface NavUrlAction {
        void onNavigate(String url);
    }
}
