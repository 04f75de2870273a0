/*
 * Hosts a WebContainerView for the touchpoint "obrorio" and loads the intent's data string into it
 * with no extra data. The back key goes to the container, which finishes this activity once there
 * is nothing left to go back to.
 */
package com.obrorio.android.views.webcontainer;

import android.app.Activity;
import android.os.Bundle;

/** Shows the offer wall whose address is the intent's data. */
public class WebContainerActivity extends Activity {
    private WebContainerView container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new WebContainerView(this, "obrorio");
        setContentView(container);
        container.load(getIntent().getDataString(), null);
    }

    @Override
    public void onBackPressed() {
        container.goBack();
    }
}
