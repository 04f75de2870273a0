package com.obrorio.android.views.webcontainer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.obrorio.android.util.encoding.UrlParamDecoder;

final class GenericWebClient extends BaseWebViewClient {
    private WebContainerView container;

    GenericWebClient(WebContainerView container, WebContainerView parent) {
        super(parent);
        this.container = container;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.container.logger.debug("shouldOverrideUrlLoading");
        this.container.logger.debug("url: " + url);

        if (url.startsWith("tp://navbar_js/")) { // Handle tp://navbar_js
            String decodedJSData = UrlParamDecoder.decode(url.substring("tp://navbar_js/".length()));
            this.container.navBar.executeJavascript(decodedJSData);
            return true;
        }

        if (url.startsWith("tp://close")) {
            container.close();
            return true;

        } else if (url.startsWith("tpshr")) {
            String shareUrl = url.substring(8);

            // Hide the offer view
            container.hideOfferView();

            WebContainerView.openShareLink(view.getContext(), shareUrl);
            return true;

        } else if (url.startsWith("http")) {
            // Returning false lets the web view load the page itself.
            return false;

        } else {
            if (url.startsWith("tpbow")) {
                url = url.substring("tpbow".length());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                container.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A missing handler app is only logged, and the URL is still reported as handled,
                // so the web view never tries to load it.
                container.logger.error(e);
            }
            return true;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String urlStr) {
        container.navBar.onLoadFinished();
        container.navBar.onContainerEvent(NavBarCallbacks.ContainerType.E_OFFER_CONTAINER, NavBarCallbacks.LoadState.E_LOADING_FINISHED, urlStr);
        super.onPageFinished(webView, urlStr);
    }

    @Override
    public final void onPageStarted(WebView webView, String urlStr, Bitmap bitmap) {
        container.navBar.onLoadStarted();
        container.navBar.onContainerEvent(NavBarCallbacks.ContainerType.E_OFFER_CONTAINER, NavBarCallbacks.LoadState.E_LOADING_STARTED, urlStr);
        super.onPageStarted(webView, urlStr, bitmap);
    }

    /**
     * Back only closes an open offer view; with just the offerwall showing it does nothing.
     */
    @Override
    protected final void onBackPressed() {
        if (container.offerWebView != null) {
            container.hideOfferView();
        }
    }
}
