/*
 * Runs the container's postLoadListener each time it is run, so that listener must be set before
 * this runnable executes.
 */
package com.obrorio.android.views.webcontainer;

final class OfferwallPostLoadRunnable implements Runnable {
    private final OfferwallWebClient client;

    OfferwallPostLoadRunnable(OfferwallWebClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.container.postLoadListener.run();
    }
}
