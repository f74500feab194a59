package com.zendelia.visx.sdk.adview.modal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import visx.sdk.Logger2
import app.util.AppNameProvider
import web.LandingPageWebViewClient
import java.util.Random

/**
 * Minimal in-app browser: a WebView filling the screen plus a bottom row of back, forward, refresh
 * and close buttons.
 */
class VisxLandingPageModal : Activity() {

    private lateinit var rootView: RelativeLayout
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        rootView = RelativeLayout(this)
        webView = WebView(this)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.requestFocusFromTouch()
        webView.webChromeClient = WebChromeClient()
        webView.loadUrl(intent.getStringExtra("url_key") ?: "")
        webView.setWebViewClient(LandingPageWebViewClient())
        rootView.addView(webView)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rootView.layoutParams = layoutParams
        setContentView(rootView)
        // Runs after setContentView so the id probe in initBrowserControls searches the real view
        // tree.
        initBrowserControls()
    }

    fun initBrowserControls() {

        Logger2.debug("VisxLandingPageModal initBrowserControls()")

        val context: Context = this

        // Set the modal's background color to white
        rootView.setBackgroundColor(Color.WHITE)

        // Setup the color of the row of buttons area
        val buttonRow = LinearLayout(context)

        // Pick an id that no view in this activity uses yet
        var itemId = Random().nextInt()
        // A random start plus linear probing; the chosen id becomes the container's id and must
        // not clash with an existing view's.
        while (this.findViewById<View>(itemId) != null) {
            itemId++
        }
        buttonRow.id = itemId
        buttonRow.setBackgroundColor(Color.WHITE)
        buttonRow.orientation = LinearLayout.HORIZONTAL
        val rowParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Align at the bottom of the screen
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        buttonRow.layoutParams = rowParams

        // Create the actual buttons.
        val btnBack: ControlButton = object : ControlButton(context) {
            // Each button's isActive decides whether a press shows highlight; back and forward
            // depend on the WebView's history.
            override val isActive: Boolean
                get() = canGoBack()
        }
        val btnForward: ControlButton = object : ControlButton(context) {
            override val isActive: Boolean
                get() = canGoForward()
        }
        val btnRefresh: ControlButton = object : ControlButton(context) {
            override val isActive: Boolean
                get() = true
        }
        val btnClose: ControlButton = object : ControlButton(context) {
            override val isActive: Boolean
                get() = true
        }

        // Give the buttons functions
        btnBack.setOnClickListener { v -> onBackClick(v, context) }
        btnForward.setOnClickListener { v -> onForwardClick(v) }
        btnRefresh.setOnClickListener { v -> onRefreshClick(v) }
        btnClose.setOnClickListener { v -> onCloseClick(v) }

        // Add images to the buttons
        setupImageButton(btnBack, "ic_menu_back", context)
        setupImageButton(btnForward, "ic_menu_forward", context)
        setupImageButton(btnRefresh, "ic_menu_refresh", context)
        setupImageButton(btnClose, "ic_menu_close_clear_cancel", context)

        // Add the buttons to the modal
        buttonRow.addView(btnBack)
        buttonRow.addView(btnForward)
        buttonRow.addView(btnRefresh)
        buttonRow.addView(btnClose)

        // Add the row of buttons to the modal
        rootView.addView(buttonRow)
    }

    fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    fun canGoForward(): Boolean {
        return webView.canGoForward()
    }

    /**
     * Returning false leaves the event unconsumed, so the click listener still fires after the
     * highlight is drawn.
     */
    fun onButtonTouch(v: View, event: MotionEvent): Boolean {

        try {
            val imgButton = v as ControlButton
            if (event.action == MotionEvent.ACTION_DOWN && imgButton.isActive) {
                // 0x22000000 is black at alpha 0x22, a faint grey tint.
                imgButton.setBackgroundColor(0x22000000)
            } else if (event.action == MotionEvent.ACTION_OUTSIDE || event.action == MotionEvent.ACTION_UP) {
                // Fully transparent, clearing the press tint.
                imgButton.setBackgroundColor(Color.TRANSPARENT)
            }
        } catch (ce: ClassCastException) {
            // pass
        }
        return false
    }

    fun onBackClick(v: View, context: Context) {
        webView.goBack()
    }

    fun onForwardClick(v: View) {
        webView.goForward()
    }

    fun onRefreshClick(v: View) {
        webView.reload()
    }

    fun onCloseClick(v: View) {
        finish()
    }

    @SuppressLint("AppCompatCustomView")
    abstract class ControlButton(context: Context?) : ImageButton(context) {
        abstract val isActive: Boolean
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupImageButton(btn: ImageButton, assetPath: String, context: Context) {

        Logger2.debug("VisxLandingPageModal setupImageButton()")

        val density: Float = context.resources.displayMetrics.density

        // Pixel size of 32 dp
        val px = (32 * density).toInt()

        // do a bit of ui.
        btn.setBackgroundColor(Color.TRANSPARENT)
        // Width 0 with weight 1 splits the row evenly among the four buttons; height is 40 dp.
        val modalBtnLayoutParams = LinearLayout.LayoutParams(
            0,
            (40 * density).toInt()
        )
        modalBtnLayoutParams.weight = 1.0f
        btn.layoutParams = modalBtnLayoutParams

        // When a finger touches the control, give the button some color
        btn.setOnTouchListener { v, event -> onButtonTouch(v, event) }

        // Pick the image suffix from the pixel size of 32 dp
        val suffix: String
        if (px <= 32) {
            suffix = "_mdpi.png"
        } else if (px <= 48) {
            suffix = "_hdpi.png"
        } else {
            suffix = "_xhdpi.png"
        }

        val resources: Resources = context.resources
        val packageName = context.packageName
        // An empty name would only look up the bare suffix on the classpath.
        require(assetPath.isNotEmpty()) { "No filename specified" }

        // Look for a bundled image first, fall back to a drawable resource
        val classLoader = AppNameProvider::class.java.classLoader
        // Looks up a file such as "ic_menu_back_hdpi.png" on the classpath that loaded
        // AppNameProvider.
        val inputStream = classLoader?.getResourceAsStream(assetPath + suffix)
        val buttonImage: Bitmap = if (inputStream == null) {
            // getIdentifier returns 0 when no drawable of that name exists; decodeResource then
            // yields null, and assigning null to the non-null Bitmap throws.
            BitmapFactory.decodeResource(resources, resources.getIdentifier(assetPath, "drawable", packageName))
        } else {
            inputStream.use { BitmapFactory.decodeStream(it) }
        }

        // Use the loaded bitmap itself to change the buttons image.
        btn.setImageBitmap(buttonImage)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Detaching the WebView and button row before finishing ensures none of them remain
        // attached to this activity's window.
        rootView.removeAllViews()
        finish()
    }
}
