/*
 * Bundles a session agent, a WebView and a script so that a later run passes the view and script
 * to the agent's c method.
 */
package com.zalnenor.android.min;

import android.webkit.WebView;

public final class OmidInjectRunnable implements Runnable {
    public final com.iab.omid.library.feedad.internal.g_2 sessionAgent;
    public final WebView webView;
    public final String script;

    public OmidInjectRunnable(com.iab.omid.library.feedad.internal.g_2 sessionAgent, WebView webView, String script) {
        this.sessionAgent = sessionAgent;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public final void run() {
        this.sessionAgent.c(this.webView, this.script);
    }
}
