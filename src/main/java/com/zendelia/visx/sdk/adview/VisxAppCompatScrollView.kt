package com.zendelia.visx.sdk.adview

import android.content.Context
import android.view.View
import android.widget.ScrollView

/**
 * A ScrollView that forwards its scroll changes to a listener; apps create it with their Context
 * or subclass it.
 */
open class VisxAppCompatScrollView(context: Context) : ScrollView(context) {
    private var scrollChangeListener: OnScrollChangeListener? = null

    public override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        // Each scroll change is forwarded after the platform handling has run; with no listener
        // set, nothing is forwarded.
        if (scrollChangeListener != null) scrollChangeListener!!.onScrollChange(this, x, y, oldX, oldY)
    }

    fun setAppCompatOnScrollChangeListener(listener: OnScrollChangeListener?) {
        scrollChangeListener = listener
    }

    fun interface OnScrollChangeListener {
        fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }
}
