/*
 * Opens an ad's click-through url, either directly or behind a confirmation dialog. onClick
 * notifies the click trackers, then either shows a dialog built from ExitAlertData or calls
 * openUrl at once. The dialog's positive button also leads to openUrl. openUrl URL-decodes the
 * target and hands it to AppNameProvider. It reports leaving the app only when that call returns
 * true, and afterwards closes an interstitial or expanded ad.
 */
package mraid.handler

import ad.controller.AdController
import android.app.AlertDialog
import android.content.DialogInterface
import app.util.AppNameProvider
import java.net.URLDecoder
import mraid.model.AdState
import mraid.model.ExitAlertData

object OpenInBrowserHandler {

    @Suppress("UNUSED_PARAMETER")
    private fun dismissDialog(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    fun openUrl(
        controller: AdController,
        url: String,
        logAdditionalInfo: Boolean,
    ) {
        // The interstitial is told it will close before the url opens. The close itself happens at
        // the end of openUrl.
        if (controller.interstitial) {
            controller.actionTracker.onInterstitialWillBeClosed()
            controller.actionTrackerImpl.onInterstitialWillBeClosed()
        }

        var uri: String?
        try {
            // Percent-escapes are decoded and '+' becomes a space, e.g. "a%20b+c" gives "a b c".
            // A '%' without two hex digits after it keeps the raw url.
            uri = URLDecoder.decode(url, "UTF-8")
        } catch (e: IllegalArgumentException) {
            // ignore
            uri = url
        }

        // The leaving-app and landing-page callbacks fire only when AppNameProvider reports that
        // it handled the url.
        if (AppNameProvider.openUrl(uri ?: "", controller, logAdditionalInfo)) {
            controller.actionTracker.onAdLeftApplication()
            controller.actionTrackerImpl.onAdLeftApplication()
            controller.actionTracker.onLandingPageOpened(true)
            controller.actionTrackerImpl.onLandingPageOpened(true)
        }

        // This close runs whether or not the url was opened.
        if (controller.interstitial ||
            controller.status == AdState.LoadStatus.EXPANDED
        ) {
            controller.closeInterstitial()
        }
    }

    fun onClick(controller: AdController, exitAlertData: ExitAlertData?, url: String, logAdditionalInfo: Boolean) {
        controller.actionTracker.onAdClicked()
        controller.actionTrackerImpl.onAdClicked()
        // onAdClosed fires at click time, before any answer to the dialog.
        controller.actionTrackerImpl.onAdClosed()
        if (exitAlertData != null) {
            showConfirmDialog(exitAlertData, controller, url, logAdditionalInfo)
        } else {
            openUrl(controller, url, logAdditionalInfo)
        }
    }

    fun showConfirmDialog(exitAlertData: ExitAlertData, controller: AdController, url: String, logAdditionalInfo: Boolean) {
        val builder = AlertDialog.Builder(controller.context)
        builder.setTitle(exitAlertData.title)
        builder.setMessage(exitAlertData.message)
        builder.setPositiveButton(exitAlertData.positiveButton) { dialog, id ->
            onConfirm(
                controller,
                url,
                logAdditionalInfo,
                dialog,
                id,
            )
        }
        // The negative button only dismisses the dialog, so no url opens and nothing is closed.
        // The click callbacks above have already fired by then.
        builder.setNegativeButton(exitAlertData.negativeButton) { dialog, id -> dismissDialog(dialog, id) }
        builder.show()
    }

    /**
     * dialog and id go unused here, because the AlertDialog button dismisses the dialog by itself.
     */
    private fun onConfirm(controller: AdController, url: String, logAdditionalInfo: Boolean, dialog: DialogInterface, id: Int) {
        openUrl(controller, url, logAdditionalInfo)
    }
}
