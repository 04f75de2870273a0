/*
 * Click listener that asks the controller to show the offerwall for the controller's own
 * container.
 */
package com.obrorio.android.views.webcontainer;

import android.view.View;

final class NavButtonClickListener implements View.OnClickListener {
    private ContainerController listener;

    NavButtonClickListener(ContainerController listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        listener.onShowOfferwall(listener.container);
    }
}
