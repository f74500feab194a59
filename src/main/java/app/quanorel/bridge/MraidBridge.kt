/*
 * Every argument arrives as a nullable String, so the implementing class must parse numbers and
 * flags and cope with null itself. The getters answer with Strings.
 */
package app.quanorel.bridge

/** The MRAID commands a creative calls on the bridge. */
interface MraidBridge {
    fun close()
    fun expand()
    fun resize()
    fun useCustomClose()
    fun createCalendarEvent(
        eventId: String?, description: String?, location: String?, summary: String?, start: String?,
        end: String?, status: String?, transparency: String?, recurrence: String?, reminder: String?
    )
    /**
     * Unlike the other size getters, this one takes an input string and may return null.
     */
    fun getAbsoluteScreenSize(absoluteScreenSize: String?): String?
    fun getCurrentPosition(): String
    fun getMaxSize(): String
    fun getScreenSize(): String
    fun openInAppView(url: String?)
    fun openInBrowser(url: String?)
    fun playVideo(videoUrl: String?)
    fun setCloseButtonPosition(position: String?)
    fun setExitApplicationAlertData(
        validationRegex: String?, title: String?, text: String?, positiveButton: String?, negativeButton: String?
    )
    fun setExpandProperties(width: String?, height: String?, customClose: String?)
    fun setOrientationProperties(status: String?, orientation: String?)
    fun setResizeProperties(
        width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?,
        allowOffscreen: String?
    )
    fun storePicture(url: String?)
    /**
     * This overload adds ext, extraInfo and extra to the URL of the simpler storePicture.
     */
    fun storePicture(url: String?, ext: String?, extraInfo: String?, extra: String?)
}
