/*
 * Builds a horizontal bar of fixed buttons, a progress spinner and a JavaScript-enabled WebView.
 * Each button sends its tag string to the ContainerController as an action. The script view fills
 * the width the buttons leave and runs code the container pushes in, including a container event
 * for each page load. The spinner shows from load start to load finish.
 */
package com.obrorio.android.views.webcontainer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.moolocker.R;

import org.json.JSONObject;

final class NavBar extends NavBarActions implements View.OnClickListener {
    final LinearLayout view;
    final ProgressBar progress;
    final WebView script;
    private final ContainerController controller;

    NavBar(Context context, ContainerController controller) {
        this.controller = controller;
        view = new LinearLayout(context);
        addButton(R.string.obrorio_back, "tp://back");
        addButton(R.string.obrorio_up, "tp://up");
        addButton(R.string.obrorio_refresh, "tp://refresh");
        // The listener addButton set is replaced here, so this button's null tag never reaches
        // onClick.
        addButton(R.string.obrorio_offers, null).setOnClickListener(new NavButtonClickListener(controller));
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        view.addView(progress);
        // The ad service draws the rest of the bar through tp://navbar_js scripts
        script = new WebView(context);
        script.getSettings().setJavaScriptEnabled(true);
        script.setWebViewClient(new TpSchemeWebClient(controller, controller.container));
        // Width 0 with weight 1 gives the script view whatever width the buttons and spinner
        // leave, which keeps the close button at the bar's right end.
        view.addView(script, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addButton(R.string.obrorio_close, "tp://close");
    }

    private Button addButton(int text, String action) {
        Button button = new Button(view.getContext());
        button.setText(text);
        button.setTag(action);
        // Each button is as wide as its word, so the five and the script view fit a phone's width
        int padding = (int) (8 * view.getResources().getDisplayMetrics().density);
        button.setPadding(padding, button.getPaddingTop(), padding, button.getPaddingBottom());
        // Both the text view's and the view's own minimum widths are cleared, so the button's
        // default minimum cannot widen it.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setOnClickListener(this);
        view.addView(button);
        return button;
    }

    @Override
    public void onClick(View button) {
        controller.onAction((String) button.getTag());
    }

    void reset() {
        progress.setVisibility(View.GONE);
        // Loading about:blank drops whatever the earlier scripts drew.
        script.loadUrl("about:blank");
    }

    void executeJavascript(String js) {
        script.loadUrl("javascript:" + js);
    }

    void onLoadStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    void onLoadFinished() {
        progress.setVisibility(View.GONE);
    }

    void onContainerEvent(NavBarCallbacks.ContainerType type, NavBarCallbacks.LoadState state, String url) {
        executeJavascript("window.onContainerEvent && onContainerEvent('" + type + "','" + state + "',"
                + JSONObject.quote(url) + ")");
    }
}
