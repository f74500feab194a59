/*
 * Shows an ad container full screen and puts it back when the modal closes. onCreate takes the
 * container registered under the intent's ad unit id, detaches it from its parent (remembering
 * whether that parent was a VisxContainerWrapperView or another ViewGroup), and hosts it in a new
 * root with a close button. The close button, the back key and the container's ModalCloseListener
 * all go through closeModal, which restores the container and finishes. A global layout listener
 * keeps the ad view pinned to the top edge.
 */
package com.zendelia.visx.sdk.adview.modal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import ad.controller.AdController
import com.zendelia.visx.sdk.R
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import com.zendelia.visx.sdk.adview.container.VisxContainerWrapperView
import visx.sdk.Logger2

class VisxExpandAdModalActivity : Activity() {
    private var adViewContainer: VisxAdViewContainer? = null
    /**
     * Only one of containerParent and containerWrapper is set, depending on the parent type found
     * in onCreate.
     */
    private var containerParent: ViewGroup? = null
    private var containerWrapper: VisxContainerWrapperView? = null
    private lateinit var rootView: RelativeLayout
    private var modalViewCallback: VisxAdViewContainer.ModalCloseListener? = null
    private lateinit var closeButton: Button

    /**
     * Moves the container back to where onCreate took it from; when it came from the wrapper,
     * addContainer restores its slot between label and markup. Without a container, onCreate made
     * no rootView and there is nothing to restore.
     */
    private fun restoreContainer() {
        if (::rootView.isInitialized) rootView.removeAllViews()
        if (adViewContainer != null) {
            // This fires the container's onHide callback, which throws if setCallback was never
            // called on it.
            adViewContainer!!.onHidden()
            adViewContainer!!.removeView(closeButton)
            val oldContainerParent = adViewContainer!!.parent as ViewGroup?
            oldContainerParent?.removeView(adViewContainer)
            // At most one of these is non-null, so the container returns to exactly one parent; if
            // it had no parent, it stays detached.
            containerWrapper?.addContainer(adViewContainer!!)
            containerParent?.addView(adViewContainer)
        }
    }

    private fun onCloseClicked(v: View) {
        closeModal()
    }

    private fun closeModal() {
        // runOnUiThread runs the block at once when already on the UI thread, so the restore
        // happens before finish in that case.
        runOnUiThread { restoreContainer() }
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stringExtras = intent.extras
        // The key matches the one written by createIntent.
        val adUnitId: String? = stringExtras!!.getString("ad_unit_id_key")
        if (adUnitId == null) {
            Logger2.error("VisxExpandAdModalActivity onCreate failed. AdUnitId is null")
            finish()
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        modalViewCallback = object : VisxAdViewContainer.ModalCloseListener {
            override fun onClosed() {
                closeModal()
            }
        }
        // Removing the entry hands the container to this activity, so a second launch with the
        // same id finds nothing.
        adViewContainer =
            AdController.interstitialContainers.remove(adUnitId)
        if (adViewContainer != null) {
            adViewContainer!!.modalViewCallback = modalViewCallback
            rootView = RelativeLayout(this)
            val oldContainerParent = adViewContainer!!.parent
            if (oldContainerParent != null) {
                if (oldContainerParent is VisxContainerWrapperView)
                    containerWrapper = oldContainerParent
                else
                    containerParent = oldContainerParent as ViewGroup
                (oldContainerParent as ViewGroup).removeView(adViewContainer)
            }
            setContentView(rootView)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(WindowInsets.Type.statusBars())
            }
            rootView.addView(adViewContainer)
            rootView.setBackgroundColor(Color.parseColor("#33000000"))
            adViewContainer!!.layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rootView.layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // On every layout pass, the ad view's vertical offset is reset to 0.
            registerLayoutListener(rootView)
        }
        // closeButton is initialized even without a container, so restoreContainer can reference
        // it.
        addCloseButton()
    }

    private fun registerLayoutListener(contentPanel: RelativeLayout) {
        contentPanel.viewTreeObserver.addOnGlobalLayoutListener { resetContainerPosition(adViewContainer) }
    }

    private fun resetContainerPosition(viewContainer: VisxAdViewContainer?) {
        val visxView = viewContainer?.getChildAt(0)
        visxView?.y = 0f
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeModal()
    }

    override fun onPause() {
        super.onPause()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private fun addCloseButton() {
        closeButton = Button(this)
        closeButton.text = ""
        closeButton.background = this.getDrawable(R.drawable.ic_grey_close)
        closeButton.setOnClickListener { v -> onCloseClicked(v) }
        adViewContainer?.addView(closeButton)
        // 30 dp converted to pixels; at density 2.0 the button is 60 by 60 px.
        val buttonSize = (30 * resources.displayMetrics.density).toInt()
        val buttonParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)
        val adView = adViewContainer?.getChildAt(0)
        if (adView != null) {
            val visxViewId = adView.id
            // Aligning to the ad view's top and right edges puts the button in its top-right
            // corner.
            buttonParams.addRule(RelativeLayout.ALIGN_TOP, visxViewId)
            buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, visxViewId)
            closeButton.layoutParams = buttonParams
        }
    }

    companion object IntentFactory {
        fun createIntent(
            context: Context,
            adUnitId: String
        ): Intent {
            val intent = Intent(context, VisxExpandAdModalActivity::class.java)
            intent.putExtra("ad_unit_id_key", adUnitId)
            // NEW_TASK lets startActivity be called with a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
