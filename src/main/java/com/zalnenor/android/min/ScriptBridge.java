/*
 * Calls functions on the FAVPAID JavaScript object inside a WebView by building a call expression
 * from a function name and arguments.
 */
package com.zalnenor.android.min;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ScriptBridge {
    public final WebView webView;

    public ScriptBridge(WebView webView) {
        this.webView = webView;
    }

    public final void invoke(int method, String name, Object... args) {
        // Integers are written bare and every other argument as its toString in double quotes,
        // e.g. invoke(2, "load", "top", "x", 50) builds FAVPAID.load("top","x",50);.
        String script = String.format("%s.%s(%s);", "FAVPAID", name, TextUtils.join(",",
            FilteredList.of(Arrays.asList(args))
                    .map((Mapper<Object, String>) o -> o instanceof Integer ? o + "" : String.format("\"%s\"", o.toString())).items));

        // Mode 1 runs the script through a javascript: URL; any other value uses
        // evaluateJavascript and discards the result.
        switch (method) {
            case 1:
                webView.loadUrl("javascript:" + script);
                return;
            default:
                webView.evaluateJavascript(script, null);
        }
    }

    public final void loadEncodedHtml(String position, int visibleRatio, String html) {
        // Base64 with NO_WRAP contains no quotes or line breaks, so the encoded HTML fits inside
        // the quoted string argument.
        String encoded = StringUtils.concat("fab64:", Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Arguments go as position, encoded HTML, then visibleRatio, which stays unquoted because
        // it is boxed as an Integer.
        invoke(2, "load", position, encoded, visibleRatio);
    }
}
