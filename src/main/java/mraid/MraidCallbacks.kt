/*
 * Callbacks for size changes, navigation to a URL, and closing.
 */
package mraid

interface MraidCallbacks {
    fun onSizeChanged(width: Double, height: Double)
    fun onNavigate(url: String)
    fun onClose()
}
