// Stand-in for the Open Measurement SDK: its internal script injection into a web view.
package com.iab.omid.library.feedad.internal;

import android.webkit.WebView;

public final class g_2 {
    public void c(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
