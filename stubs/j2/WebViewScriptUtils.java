// Stand-in for the OMID SDK's web-view script helper (IAB Open Measurement, not served here): scripts are evaluated in the page, nothing is measured.
package j2;

import android.webkit.WebView;

import java.util.Set;

public final class WebViewScriptUtils {
    public interface ScriptCallback {
        void onScriptResult(String result);
    }

    private WebViewScriptUtils() {
    }

    public static void injectScript(WebView webView, String script) {
        if (webView != null && script != null) webView.evaluateJavascript(script, null);
    }

    public static void injectScriptWithCallback(WebView webView, String script, Set<String> resourceJsContents, ScriptCallback callback) {
        if (webView == null || script == null) return;
        webView.evaluateJavascript(script, callback == null ? null : callback::onScriptResult);
    }
}
