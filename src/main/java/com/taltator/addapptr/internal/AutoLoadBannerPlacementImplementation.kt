/*
 * Hosts an auto-loading banner inside one fixed-size frame, which is the view the app places in
 * its layout. The frame can show a default image until presentAd swaps in a loaded banner and
 * destroys the previous one. Gravity from setContentGravity is stored and applied both to the
 * current child and to every banner presented later. Setting the listener stores it in three roles
 * (display, have-ad and no-ad), and a successful load notifies only the have-ad role.
 */
package com.taltator.addapptr.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.taltator.addapptr.AutoLoadBannerPlacement
import com.taltator.addapptr.AutoLoadBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FixedSizeFrameLayout
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.Logger

internal class AutoLoadBannerPlacementImplementation(
    name: String,
    placementSize: BannerSize,
    private val applicationContext: Context
) : AutoLoadBanner(name, placementSize), AutoLoadBannerPlacement {

    /**
     * Sized from the placement's width and height; every banner and default image lives in this
     * frame, which placementView exposes.
     */
    private val bannerFrame = FixedSizeFrameLayout(
        applicationContext, placementSize.width, placementSize.height, false
    )

    private var gravity = Gravity.CENTER

    /**
     * Non-null only after presentAd; hasAd reads it, and presentAd destroys the old banner before
     * replacing it.
     */
    private var loadedBanner: BannerPlacementLayout? = null

    private var haveAdListener: HaveAdListener? = null

    override val placementView: View
        get() = bannerFrame

    override fun getName() = placementName

    override fun hasAd() = loadedBanner != null

    override fun setDefaultImage(bitmap: Bitmap) {
        val imageView = ImageView(applicationContext)
        imageView.setImageBitmap(bitmap)

        // The image is added only to an empty frame, so it never covers a presented banner or an
        // earlier default image, though an ImageView is still created each time.
        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(imageView)
        }
    }

    override fun setDefaultImage(resId: Int) {
        val imageView = ImageView(applicationContext)
        imageView.setImageResource(resId)

        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(imageView)
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun setContentGravity(gravity: Int) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Setting gravity $gravity for placement ${getName()}")
        }
        // Stored before the try so that a later presentAd uses the new gravity even when the frame
        // is empty or the update below throws.
        this.gravity = gravity
        try {
            if (bannerFrame.childCount > 0) {
                // Only the first child is adjusted, and the params are reassigned so the view
                // picks up the changed gravity.
                val adView = bannerFrame.getChildAt(0)
                val lp = adView.layoutParams
                if (lp is FrameLayout.LayoutParams) {
                    lp.gravity = gravity
                    adView.layoutParams = lp
                }
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Exception when trying to change gravity for placement ${getName()}", e)
            }
        }
    }

    override fun presentAd(bannerView: BannerPlacementLayout) {
        // Clears a default image as well as the previous banner.
        bannerFrame.removeAllViews()
        loadedBanner?.destroy()

        loadedBanner = bannerView
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            gravity
        )
        bannerFrame.addView(bannerView, lp)
    }

    override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
        haveAdListener?.onHaveAd(this)
    }

    /**
     * The getter yields null when displayListener holds something that is not an
     * AutoLoadBannerPlacementListener, and setting null clears all three roles.
     */
    override var listener: AutoLoadBannerPlacementListener?
        get() = displayListener as? AutoLoadBannerPlacementListener
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Setting listener $listener for sticky banner placement ${getName()}.")
            }
            displayListener = listener
            haveAdListener = listener
            noAdListener = listener
        }
}
