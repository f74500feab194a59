/*
 * Told when an external app launches, and later when the tracked activity resumes.
 */
package mraid

interface LaunchListener {
    fun onLaunched()
    fun onReturned()
}
