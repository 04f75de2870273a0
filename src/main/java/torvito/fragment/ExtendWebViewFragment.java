package torvito.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import torvito.core.Result;

public class ExtendWebViewFragment extends Fragment {
    protected boolean paymentEnabled;

    public interface EvalCallback {
        void onResult(String value);
    }

    public void evaluate(String name, EvalCallback callback) {
    }

    public void onRefresh() {
    }

    public void onClick(View v) {
    }

    public Result runBackgroundTask(String id, Bundle args) {
        return null;
    }

    public void onBackendResult(String id, Result result) {
    }

    public void onDialogDismissed() {
    }

    public class CustomWebViewClient extends WebViewClient {
        public CustomWebViewClient(View rootView, String trackingUrl, String initFileName) {
        }
    }

    public class CustomJavascriptInterface {
        public void popUp(String message) {
        }

        public void attachTag(String itemId, String tag) {
        }
    }

    public class CustomWebChromeClient extends WebChromeClient {
    }
}
