/*
 * Walks up the view hierarchy and returns the nearest ancestor that is a ScrollView,
 * NestedScrollView or RecyclerView. It returns null when no such ancestor exists or when the view
 * or its parent is null.
 */
package visx.understitial

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import visx.sdk.Logger2

object ScrollableAncestors {
    @JvmStatic
    fun findScrollableParent(view: View?): View? {
        if (view == null || view.parent == null) {
            Logger2.log("Initial ViewGroup for auto-detect anchorView is null")
            return null
        }

        // Only ancestors are tested, never the view itself.
        var parentView: ViewGroup? = view.parent as ViewGroup
        while (parentView != null) {
            if (parentView is ScrollView || parentView is NestedScrollView || parentView is RecyclerView) {
                return parentView
            }
            // The walk stops at the first parent that is not a ViewGroup.
            parentView = if (parentView.parent is ViewGroup) parentView.parent as ViewGroup else null
        }
        return null
    }
}
