/*
 * Keeps an ad pinned between two screen limits while the host view scrolls. attach builds a
 * handler from the controller's ad container and anchor view, stores it on the container, and
 * registers a scroll listener: RecyclerView anchors get a RecyclerScrollListener, and ScrollView
 * and NestedScrollView anchors go through attachScrollHandler. Each scroll calls
 * updateChildPosition, which moves the container's first child by setting its y according to the
 * handler type. Listeners are also kept in companion maps keyed by container hashCode and shared
 * by all handlers. remove later has releaseListeners run on the UI thread, which resets the
 * container size and unregisters the listeners.
 */
package visx.understitial

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import ad.controller.AdController
import visx.layout.AdViewUtils
import visx.layout.ScreenUtil
import com.zendelia.visx.sdk.adview.container.VisxAdViewContainer
import visx.sdk.LogCategory
import visx.sdk.LogLevel
import visx.sdk.Logger2

class UnderstitialHandler(
    val container: VisxAdViewContainer,
    val anchorView: View,
    val type: HandlerType,
    val scrollListenerPresent: Boolean,
    offsets: IntArray
) {
    /**
     * Type of constraint behaviour that handle the scrolling
     */
    enum class HandlerType {
        /**
         * Keeps the ad pinned to the top limit
         */
        STANDARD,

        /**
         * Moves the ad depending on how much of the container is visible and where it lies
         * between the top and bottom limits
         */
        MINI,

        /**
         * Like STANDARD, but the container is resized once to the space between the limits
         */
        UNIVERSAL
    }

    /**
     * Read once at construction, so an anchor that is not yet laid out gives 0 here and in the
     * limits below.
     */
    val anchorHeight = anchorView.height
    private val topLimit: Int
    private val bottomLimit: Int
    private var offsetForCell: Int
    var scrollChangeListener: View.OnScrollChangeListener? = null
    var recyclerScrollListener: OnScrollListener? = null
    /**
     * Set the first time adjustChildPosition runs with applyOffset, so the container is resized
     * only once per handler.
     */
    private var effectApplied = false

    init {
        val anchorRect = ScreenUtil.getRectOnScreen(anchorView)
        // Offsets must hold at least two entries: index 0 moves the top limit down and index 1
        // moves the bottom limit up. Example: anchor rect top 100, bottom 1900 and offsets [50,
        // 200] give topLimit 150, bottomLimit 1700 and offsetForCell 200.
        topLimit = anchorRect.top + offsets[0]
        bottomLimit = anchorRect.bottom - offsets[1]
        offsetForCell = offsets[1]
    }

    /**
     * Registers a scroll change listener on a ScrollView or NestedScrollView so the ad position
     * is updated on every scroll
     */
    fun attachScrollHandler(
        view: View,
        controller: AdController
    ) {
        logEvent("initScrollHandler", controller)
        // With scrollListenerPresent set, nothing is registered and the handler only acts when
        // called directly.
        if (!scrollListenerPresent) {
            scrollChangeListener = View.OnScrollChangeListener { _, _, _, _, _ -> updateChildPosition(type) }
            scrollChangeListeners[container.hashCode()] = scrollChangeListener!!
            // The view gets the shared dispatcher rather than this listener, so a scroll on it
            // updates every handler in scrollChangeListeners; setOnScrollChangeListener also
            // replaces any listener already on the view.
            view.setOnScrollChangeListener(::dispatchScrollChange)
        }
    }

    /**
     * Update the position of the ad when a scroll occurs, depending on the handler type
     */
    fun updateChildPosition(handlerType: HandlerType) {
        when (handlerType) {
            HandlerType.STANDARD -> {
                adjustChildPosition(false)
            }

            HandlerType.MINI -> {
                if (container.getChildAt(0) != null) {
                    val adView = container.getChildAt(0)
                    val location = IntArray(2)
                    container.getLocationInWindow(location)
                    var wasVisiblePartially = 0.0
                    val currentVisibleRect = Rect()
                    val isVisible = container.getGlobalVisibleRect(currentVisibleRect)
                    // Visible area of the container as a percentage of the ad's area. Example: a
                    // visible rect of 1080x400 over an ad of 1080x800 gives 50.0; an ad of zero
                    // area gives Infinity or NaN rather than an exception.
                    wasVisiblePartially = if (isVisible) {
                        val visiblePartially: Double =
                            (currentVisibleRect.height() * currentVisibleRect.width()).toDouble()
                        (visiblePartially / (adView.height * adView.width)) * 100
                    } else {
                        0.0
                    }
                    val currentlocation = IntArray(2)
                    container.getLocationInWindow(currentlocation)
                    // Branches are tried in order and the first match wins. Here the container
                    // starts at or above the top limit, so the ad is pushed down to it: location
                    // 100 and topLimit 150 give y = 50.
                    if (topLimit >= location[1]) {
                        adView.y = (-location[1] + topLimit).toFloat()
                    } else if (wasVisiblePartially > 0.0 && wasVisiblePartially < 100.0 && offsetForCell > 0 && location[1] + bottomLimit - topLimit >= anchorHeight) {
                        adView.y = (-location[1] + bottomLimit - adView.height).toFloat()
                    } else if (location[1] + adView.height > bottomLimit) {
                        adView.y = (-location[1] + bottomLimit - adView.height).toFloat()
                    } else if (wasVisiblePartially >= 100.0) {
                        adView.y = 0F
                    } else if (wasVisiblePartially != 0.0 && (location[1] - topLimit) < 0) {
                        adView.y = (-location[1] + topLimit).toFloat()
                    } else if (wasVisiblePartially > 0.0 && location[1] <= bottomLimit) {
                        /**
                         * The container is still partly visible and starts at or above the
                         * bottom limit, so the adView is aligned with the bottom limit
                         */
                        adView.y = (-location[1] + bottomLimit - adView.height).toFloat()
                    }
                } else {
                    // Without a child only an info log is written and no position changes.
                    Logger2.logInfo("UnderstitialHandler", "VisxAdViewContainer OR VisxAdView is NULL")
                }
            }

            HandlerType.UNIVERSAL -> {
                adjustChildPosition(true)
            }
        }
    }

    /**
     * Pins the ad to the top limit, optionally resizing the container once to the space
     * between the top and bottom limits
     */
    fun adjustChildPosition(applyOffset: Boolean) {
        if (container.getChildAt(0) != null) {
            val xy = IntArray(2)
            container.getLocationInWindow(xy)
            // Only the first UNIVERSAL call resizes: limits 150 and 1700 make the container
            // MATCH_PARENT wide and 1550 pixels high.
            if (applyOffset && !effectApplied) {
                effectApplied = true
                val heightInPixels = bottomLimit - topLimit
                AdViewUtils.setViewSize(container, MATCH_PARENT, heightInPixels)
            }
            // Offsets the ad by the distance from the container's window top to topLimit: a
            // container at 400 with topLimit 150 gives y = -250, so the ad stays at the limit
            // while the container scrolls.
            container.getChildAt(0).y = (-xy[1] + topLimit).toFloat()
        } else {
            Logger2.logInfo("UnderstitialHandler", "VisxAdViewContainer OR VisxAdView is NULL")
        }
    }

    /**
     * The event argument becomes the remote log's event name; the message carries the handler
     * type.
     */
    fun logEvent(event: String, controller: AdController) {
        val message = "UnderstitialEffectSuccess Type: $type"
        Logger2.log(
            LogCategory.REMOTE_LOGGING,
            "UnderstitialHandler",
            message,
            LogLevel.DEBUG,
            event, controller
        )
    }

    /**
     * Sets up and releases the understitial handler. Failures are logged remotely and thrown.
     */
    companion object Installer {
        /**
         * Store all the scroll listeners added to the views so it can be called manually
         * when it needs feedback of its position
         */
        val scrollChangeListeners: MutableMap<Int, View.OnScrollChangeListener> = mutableMapOf()

        /**
         * RecyclerView listeners, keyed by container hashCode like scrollChangeListeners;
         * releaseListeners drops the entry for its container.
         */
        val recyclerScrollListeners: MutableMap<Int, OnScrollListener> = mutableMapOf()

        /**
         * Installed on every ScrollView or NestedScrollView anchor; forwards each scroll to all
         * stored listeners, including those of other containers.
         */
        private fun dispatchScrollChange(
            view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
        ) {
            scrollChangeListeners.forEach {
                it.value.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }

        /**
         * Does nothing unless the anchor is a ScrollView, NestedScrollView or RecyclerView and the
         * container has a handler; the release then runs through the controller's runOnUiThread.
         */
        fun remove(visxAdSDKManager: AdController) {
            val view = visxAdSDKManager.anchorView
            if (view is ScrollView || view is NestedScrollView || view is RecyclerView) {
                val container = visxAdSDKManager.adContainer
                if (container != null && container.understitialHandler != null) {
                    visxAdSDKManager.runOnUiThread {
                        releaseListeners(visxAdSDKManager)
                    }
                }
            }
        }

        /**
         * Release and drop the listeners of the controller's handler
         */
        private fun releaseListeners(controller: AdController) {
            // Restores MATCH_PARENT by WRAP_CONTENT, undoing the fixed height a UNIVERSAL handler
            // may have set.
            AdViewUtils.setViewSize(controller.adContainer, MATCH_PARENT, WRAP_CONTENT)
            val container = controller.adContainer
            if (container != null) {
                val handler = container.understitialHandler
                if (handler != null) {
                    // Only this container's listeners are dropped; those of other code stay.
                    scrollChangeListeners.remove(container.hashCode())
                    recyclerScrollListeners.remove(container.hashCode())
                    val view = controller.anchorView
                    when (view) {
                        is RecyclerView -> {
                            if (handler.recyclerScrollListener != null) {
                                // Removes exactly the listener that attach added, leaving other
                                // RecyclerView listeners in place.
                                view.removeOnScrollListener(handler.recyclerScrollListener!!)
                            }
                        }

                        is ScrollView -> {
                            if (handler.scrollChangeListener != null && view != null) {
                                view.setOnScrollChangeListener(null)
                            }
                        }

                        is NestedScrollView -> {
                            // The cast selects View.setOnScrollChangeListener, since
                            // NestedScrollView declares its own overload and a bare null would be
                            // ambiguous.
                            if (handler.scrollChangeListener != null && view != null) {
                                (view as View).setOnScrollChangeListener(null)
                            }
                        }

                        else -> {
                            val message =
                                "Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these"
                            val eventName = "viewTypeError"
                            logFailure(message, eventName, controller)
                            throw RuntimeException(message)
                        }
                    }
                }
            }
        }

        /**
         * Creates the handler for the ad container and attaches it to the scroll events of the anchor view
         */
        @Throws(RuntimeException::class)
        fun attach(
            type: HandlerType,
            scrollListenerPresent: Boolean,
            visxAdSDKManager: AdController,
            offsets: IntArray
        ) {
            var failedConstraintMessage = ""
            var failedConstraintEvent = ""
            // A missing container or anchor is logged as parameterError and thrown before any
            // handler exists.
            if (visxAdSDKManager.adContainer == null || visxAdSDKManager.anchorView == null) {
                failedConstraintMessage =
                    "Some required properties (context, visxAdViewContainer, viewElement or adCellLayout) have null value"
                failedConstraintEvent = "parameterError"
                logFailure(failedConstraintMessage, failedConstraintEvent, visxAdSDKManager)
                throw RuntimeException(failedConstraintMessage)
            }
            val handler = UnderstitialHandler(
                visxAdSDKManager.adContainer!!,
                visxAdSDKManager.anchorView!!,
                type,
                scrollListenerPresent,
                offsets
            )
            // The handler is set on the container before the view-type checks, so it stays set
            // when one of them throws.
            visxAdSDKManager.adContainer?.understitialHandler = handler
            if (visxAdSDKManager.anchorView is RecyclerView) {
                // Linear, grid and staggered layout managers are accepted; any other, or a null
                // layoutManager, falls to else, is logged as layoutManagerError and thrown.
                when ((visxAdSDKManager.anchorView as RecyclerView).layoutManager) {
                    is LinearLayoutManager -> {
                    }

                    is GridLayoutManager -> {
                        // Extends LinearLayoutManager, so just handle the same way.
                    }

                    is StaggeredGridLayoutManager -> {
                    }

                    else -> {
                        failedConstraintMessage =
                            "Unhandled LayoutManager. Layout manager need to be of type LinearLayoutManager"
                        failedConstraintEvent = "layoutManagerError"
                        logFailure(failedConstraintMessage, failedConstraintEvent, visxAdSDKManager)
                        throw RuntimeException(failedConstraintMessage)
                    }
                }
                handler.logEvent("initRecyclerHandler", visxAdSDKManager)
                // The RecyclerView path ignores scrollListenerPresent and always adds a listener,
                // also stored under the container's hashCode.
                handler.recyclerScrollListener =
                    RecyclerScrollListener(handler)
                recyclerScrollListeners[handler.container.hashCode()] = handler.recyclerScrollListener!!
                (visxAdSDKManager.anchorView as RecyclerView).addOnScrollListener(handler.recyclerScrollListener!!)
            } else if (visxAdSDKManager.anchorView is ScrollView) {
                // Both scroll view types share attachScrollHandler, which takes them as plain
                // Views.
                handler.attachScrollHandler(
                    visxAdSDKManager.anchorView as ScrollView, visxAdSDKManager
                )
            } else if (visxAdSDKManager.anchorView is NestedScrollView) {
                handler.attachScrollHandler(
                    visxAdSDKManager.anchorView as NestedScrollView, visxAdSDKManager
                )
            } else {
                // Any other anchor type is logged as viewTypeError and thrown.
                failedConstraintMessage =
                    "Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these"
                failedConstraintEvent = "viewTypeError"
                logFailure(failedConstraintMessage, failedConstraintEvent, visxAdSDKManager)
                throw RuntimeException(failedConstraintMessage)
            }
        }

        fun logFailure(
            failedMessage: String?,
            failedEvent: String,
            controller: AdController
        ) {
            // A null failedMessage appears as the text null in the message, which is remote-logged
            // at NOTICE level under failedEvent.
            val message = "UnderstitialEffectFailed : $failedMessage"
            Logger2.log(LogCategory.REMOTE_LOGGING, "UnderstitialHandler", message, LogLevel.NOTICE, failedEvent, controller)
        }
    }
}
