package com.zendelia.visx.sdk.mraid.close

import ad.controller.AdController
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.zendelia.visx.sdk.R

/** Transparent, clickable region over the ad that closes it (MRAID close). */
class CloseEventRegion(context: Context?) : View(context) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Clickable so the region takes the touches over the ad.
        isClickable = true
    }

    companion object {
        /** A 30-dp close button aligned to the top-right corner of [anchor], or of its parent without one. */
        fun createButton(controller: AdController, anchor: View?): Button {
            val button = Button(controller.context)
            // Empty text so only the close drawable shows.
            button.text = ""
            button.setBackgroundResource(R.drawable.ic_grey_close)
            // 30 dp times the density, truncated: density 2.0 gives 60 px, 1.5 gives 45 px.
            val size = (30 * controller.density).toInt()
            val params = RelativeLayout.LayoutParams(size, size)
            if (anchor != null) {
                // Aligning to an anchor works only if it is a sibling in the same RelativeLayout.
                params.addRule(RelativeLayout.ALIGN_TOP, anchor.id)
                params.addRule(RelativeLayout.ALIGN_RIGHT, anchor.id)
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            button.layoutParams = params
            return button
        }
    }
}
