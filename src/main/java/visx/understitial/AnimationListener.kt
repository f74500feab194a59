/*
 * Animator listener that makes a CompanionHandler's sticky layout and WebView visible as soon as
 * the animation starts; the other callbacks do nothing.
 */
package visx.understitial

import android.animation.Animator
import android.view.View

internal class AnimationListener(
    private val host: CompanionHandler
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        host.stickyLayout?.visibility = View.VISIBLE
        host.webView?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
