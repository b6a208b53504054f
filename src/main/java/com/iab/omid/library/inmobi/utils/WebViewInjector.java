/*
 * Thin instance wrapper over the static WebViewScriptUtils helpers. Each method hands its WebView,
 * script and, where given, resource set and callback straight through, adding no state or checks.
 */
package com.iab.omid.library.inmobi.utils;

import android.webkit.WebView;

import j2.WebViewScriptUtils;

import java.util.Set;

public class WebViewInjector
{
    public void injectScript(WebView webView, String script)
    {
        WebViewScriptUtils.injectScript(webView, script);
    }

    public void injectScriptWithCallback(WebView webView, String script, Set<String> resourceJsContents, WebViewScriptUtils.ScriptCallback scriptCallback)
    {
        WebViewScriptUtils.injectScriptWithCallback(webView, script, resourceJsContents, scriptCallback);
    }
}
