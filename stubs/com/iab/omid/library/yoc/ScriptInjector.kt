// Stand-in for the Open Measurement SDK's script injector (not served by any registry).
package com.iab.omid.library.yoc

object ScriptInjector {
    /** Puts the script into the page: after <head>, else after <html>, else in front. */
    fun injectScriptContentIntoHtml(script: String, html: String?): String {
        val page = html ?: ""
        val tag = "<script type=\"text/javascript\">$script</script>"
        for (marker in listOf("<head>", "<html>")) {
            val index = page.indexOf(marker, ignoreCase = true)
            if (index >= 0) {
                val end = index + marker.length
                return page.substring(0, end) + tag + page.substring(end)
            }
        }
        return tag + page
    }
}
