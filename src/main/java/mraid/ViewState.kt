/*
 * MRAID view states, each paired with its lowercase string form.
 */
package mraid

enum class ViewState (private val stringValue: String) {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    HIDDEN("hidden")
    ;
}
