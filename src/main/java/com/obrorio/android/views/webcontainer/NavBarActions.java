/*
 * Holds the callbacks that the nav bar's buttons and URL navigation invoke, and subclasses read
 * the protected fields directly. Each field stays null until its setter runs. Five of them are
 * plain tap actions, and the offer and offerwall ones receive a URL instead.
 */
package com.obrorio.android.views.webcontainer;

public abstract class NavBarActions {
    protected NavBarCallbacks.NavAction closeAction;
    protected NavBarCallbacks.NavAction upAction;
    protected NavBarCallbacks.NavAction reloadAction;
    protected NavBarCallbacks.NavAction refreshAction;
    /**
     * The URL actions take the target address; in this package NavOfferwallAction and
     * NavOfferAction implement this callback type.
     */
    protected NavBarCallbacks.NavUrlAction offerwallAction;
    protected NavBarCallbacks.NavAction backAction;
    protected NavBarCallbacks.NavUrlAction offerAction;

    // Properties
    public final void setBackAction(NavBarCallbacks.NavAction backAction) {
        this.backAction = backAction;
    }

    public final void setOfferAction(NavBarCallbacks.NavUrlAction offerAction) {
        this.offerAction = offerAction;
    }

    public final void setReloadAction(NavBarCallbacks.NavAction reloadAction) {
        this.reloadAction = reloadAction;
    }

    public final void setOfferwallAction(NavBarCallbacks.NavUrlAction offerwallAction) {
        this.offerwallAction = offerwallAction;
    }

    public final void setRefreshAction(NavBarCallbacks.NavAction refreshAction) {
        this.refreshAction = refreshAction;
    }

    public final void setUpAction(NavBarCallbacks.NavAction upAction) {
        this.upAction = upAction;
    }

    public final void setCloseAction(NavBarCallbacks.NavAction closeAction) {
        this.closeAction = closeAction;
    }
}
