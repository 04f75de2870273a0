/*
 * Routes the navigation and page events of the offerwall WebView. URLs with the custom "tp"
 * schemes are handled in place: they can run nav bar script, pass reward JSON to OfferManager,
 * play a video, set flow ids on the container's flow holders, or close the container. Http links
 * whose host matches BlockedHostList are opened as offers. Other http links load normally, while
 * "tpbow" and non-http links go to an external activity. Page start and finish are reported to the
 * nav bar, and a finished page may also start a script timer and a post-load task.
 */
package com.obrorio.android.views.webcontainer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.obrorio.android.config.BlockedHostList;
import com.obrorio.android.util.encoding.UrlParamDecoder;
import com.obrorio.android.views.OfferManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class OfferwallWebClient extends BaseWebViewClient {
    final WebContainerView container;

    OfferwallWebClient(WebContainerView container, WebContainerView parent) {
        super(parent);
        this.container = container;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
        this.container.logger.debug("shouldOverrideUrlLoading " + urlStr);

        // This check comes before the rewards branch, and its payload after the prefix is
        // URL-decoded and run as script in the nav bar.
        if (urlStr.startsWith("tp://navbar_js/")) { // Handle tp://navbar_js
            String decodedJSData = UrlParamDecoder.decode(urlStr.substring("tp://navbar_js/".length()));
            this.container.navBar.executeJavascript(decodedJSData);
            return true;
        }

        if (urlStr.startsWith("tp://rewards?data=")) {
            String encodedRewards = urlStr.substring("tp://rewards?data=".length());
            String rewards = UrlParamDecoder.decode(encodedRewards);
            try {
                JSONObject jsonObject = new JSONObject(rewards);

                // Malformed reward JSON is only logged, and the URL is still consumed by the
                // return below.
                OfferManager.getInstance().handleRewards(jsonObject);
            } catch (JSONException e) {
                this.container.logger.error(e);
            }
            return true;

        } else if (urlStr.startsWith("tp://close")) {
            this.container.close();
            return true;

        } else if (urlStr.startsWith("tpvideo")) {
            // This replaces every occurrence of "tpvideo" in the URL, not just the prefix, before
            // the rest goes to the video player.
            urlStr = urlStr.replace("tpvideo", "");

            OfferManager.getInstance().getVideoPlayer().play(urlStr, this.container.videoContext, false);
            return true;

        } else if (urlStr.startsWith("tp://")) {
            if (urlStr.startsWith("tp://openFlow")) {
                this.container.logger.debug("intercept tp://openFlow");
                String encodedFlowId = urlStr.substring("tp://openFlow".length() + 1);
                String flowId = UrlParamDecoder.decode(encodedFlowId);

                if (container.flowHolders != null)
                    for (WebContainerView.FlowHolder holder : container.flowHolders) {
                        holder.setFlowId(flowId);
                    }

            } else if (urlStr.startsWith("tp://openCustomerFlow")) {
                this.container.logger.debug("intercept tp://openCustomerFlow");
                String encodedCustomerFlowId = urlStr.substring("tp://openCustomerFlow".length() + 1);
                String customerFlowId = UrlParamDecoder.decode(encodedCustomerFlowId);

                if (container.flowHolders != null)
                    for (WebContainerView.FlowHolder holder : container.flowHolders) {
                        holder.setCustomerFlowId(customerFlowId);
                    }
            } else {
                return true;
            }

            // Both flow branches close the container once every holder has the new id.
            container.close();
            return true;

        } else if (urlStr.startsWith("tpbowhttp")) { // Launch browser only
            // Dropping "tpbow" leaves a plain http URL, which falls through to the external intent
            // instead of loading in the WebView.
            urlStr = urlStr.substring("tpbow".length());

        } else if (urlStr.startsWith("http")) {
            // The host is lowercased with a fixed locale so the match below does not depend on the
            // device language.
            String hostName = Uri.parse(urlStr).getHost().toLowerCase(Locale.US);
            boolean containsBlockedHost = false;
            for (String host : BlockedHostList.hosts) {
                // The match is by substring, so an entry also matches any host that contains it,
                // such as a subdomain.
                if (hostName.contains(host)) {
                    containsBlockedHost = true;
                    break;
                }
            }
            // A URL carrying the "tp_base_page=1" marker loads inside this WebView even when its
            // host is on the list.
            if (containsBlockedHost && !urlStr.contains("tp_base_page=1")) {
                container.openOffer(webView.getContext(), urlStr);
                return true;
            }
            // Returning false lets the WebView load the link itself.
            return false;
        }
        // Reached for "tpbow" links and for any scheme that no branch above matched. The new-task
        // flag lets the start succeed when the WebView's context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.container.logger.error(e);
        }
        return true;
    }

    @Override
    public final void onPageFinished(WebView webView, String urlStr) {
        container.navBar.onLoadFinished();
        container.navBar.onContainerEvent(NavBarCallbacks.ContainerType.E_OFFERWALL_CONTAINER, NavBarCallbacks.LoadState.E_LOADING_FINISHED, urlStr);
        super.onPageFinished(webView, urlStr);

        // Any earlier interval is cleared first, so reloads do not stack timers. The page's scroll
        // height is then reported every 300 ms.
        if (container.useScrollHeightWorkaround) {
            // Periodically report the page's scroll height to TpAndroid
            container.offerwallWebView.loadUrl("javascript:(function(){"
                    + "   if (window.tpAndroid18726IntervalIdx) {"
                    + "       clearInterval(window.tpAndroid18726IntervalIdx);"
                    + "   }"
                    + "   window.tpAndroid18726IntervalIdx = setInterval(function(){"
                    + "            "
                    + "   TpAndroid.issue18726WorkaroundCallback(document.documentElement.scrollHeight);"
                    + "    }, 300);"
                    + "})()");
        }

        // The task is posted to the container's handler, so it runs only after this callback
        // returns.
        if (container.postLoadListener != null) container.handler.post(new OfferwallPostLoadRunnable(this));
    }

    @Override
    public final void onPageStarted(WebView webView, String urlStr, Bitmap bitmap) {
        container.navBar.onLoadStarted();
        container.navBar.onContainerEvent(NavBarCallbacks.ContainerType.E_OFFERWALL_CONTAINER, NavBarCallbacks.LoadState.E_LOADING_STARTED, urlStr);
        super.onPageStarted(webView, urlStr, bitmap);
    }

    @Override
    protected final void onBackPressed() {
        // Back closes an open offer view first, and goes up a level only when none is showing.
        if (container.offerWebView != null) {
            container.hideOfferView();
        } else {
            container.navigateUp();
        }
    }
}
