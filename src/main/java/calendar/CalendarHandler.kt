/*
 * Turns event fields handed over from JavaScript into an Android calendar-insert intent and starts
 * it as soon as the handler is constructed. Text fields are added only when non-empty, while a
 * start time is required. Start, end and the recurrence's expiry are parsed through
 * RecurrenceRuleBuilder, and a ParseException from any of them stops the launch. Each abort,
 * including a device with no calendar app, goes through reportFailure to remote logging, and parse
 * errors also go to the ad view when one exists.
 */
package calendar

import ad.controller.AdController
import visx.sdk.LogCategory
import visx.sdk.Logger2
import visx.sdk.LogLevel
import android.content.Intent
import android.provider.CalendarContract
import android.text.TextUtils
import java.text.ParseException

class CalendarHandler(
    @JvmField val sdkManager: AdController,
    eventID: String,
    @JvmField val description: String,
    @JvmField val location: String,
    @JvmField val summary: String,
    @JvmField val start: String,
    @JvmField val end: String,
    @JvmField val status: String,
    @JvmField val transparency: String,
    @JvmField val recurrence: String,
    @JvmField val reminder: String
) {

    /**
     * Initializes an Android calendar event (from the JS passed information)
     */
    fun createCalendarEvent() {

        // ACTION_INSERT on the Events content URI asks a calendar app to show a prefilled
        // new-event screen rather than writing the event directly.
        val calIntent = Intent(Intent.ACTION_INSERT)
        calIntent.data = CalendarContract.Events.CONTENT_URI
        // Launch a calendar-intent only when something can handle the it
        val context = sdkManager.context
        // resolveActivity returns null when no installed activity accepts the intent, which leads
        // to the failure branch at the end. context must be non-null here, since the !! throws
        // otherwise.
        if (calIntent.resolveActivity(context!!.packageManager) != null) {

            // LOCATION
            if (!TextUtils.isEmpty(location)) {
                calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            }

            // TITLE
            if (!TextUtils.isEmpty(summary)) {
                calIntent.putExtra(CalendarContract.Events.TITLE, summary)
            }

            // DESCRIPTION
            if (!TextUtils.isEmpty(description)) {
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, description)
            }

            // Start date
            if (TextUtils.isEmpty(start)) {
                // A start time is mandatory, so without it nothing is launched and only the
                // failure is logged.
                reportFailure("Start time null or empty")
                return
            } else {
                try {
                    // parseDate expects ISO 8601 text ending in a ±hh:mm offset, and .time turns
                    // the Date into epoch milliseconds.
                    val startMillis = RecurrenceRuleBuilder.parseDate(start).time
                    calIntent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        startMillis
                    )
                } catch (e: ParseException) {
                    // Parse errors are reported to the ad view, if present, and to remote logging,
                    // and the return keeps the intent from launching.
                    sdkManager.adView?.reportError(
                        "Date format for start time is invalid.",
                        "createCalendarEvent"
                    )
                    reportFailure("Date format for start time is invalid.")
                    return
                }

            }

            // End date
            if (!TextUtils.isEmpty(end)) {
                try {
                    val endMillis = RecurrenceRuleBuilder.parseDate(end).time
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                } catch (e: ParseException) {
                    sdkManager.adView?.reportError(
                        "Date format for end time is invalid.",
                        "createCalendarEvent"
                    )
                    reportFailure("Date format for end time is invalid.")
                    return
                }

            }

            // STATUS
            if (!TextUtils.isEmpty(status) && status != "pending") {
                // Only these three values map to a status extra, so pending or any other text
                // leaves STATUS unset.
                if (status == "tentative") {
                    calIntent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_TENTATIVE)
                } else if (status == "confirmed") {
                    calIntent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED)
                } else if (status == "cancelled") {
                    calIntent.putExtra(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CANCELED)
                }
            }

            // transparency
            if (!TextUtils.isEmpty(transparency) && transparency == "transparent") {
                // Only the value "transparent" has an effect: the event shows as free time.
                calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE)
            }

            // recurrence
            if (!TextUtils.isEmpty(recurrence)) {
                try {
                    // A ParseException here can only come from the expires date inside the
                    // recurrence JSON, because buildRrule catches malformed JSON itself.
                    val rruleString = RecurrenceRuleBuilder.buildRrule(recurrence)
                    calIntent.putExtra(CalendarContract.Events.RRULE, rruleString)
                } catch (e: ParseException) {
                    sdkManager.adView?.reportError(
                        "Date format for recurrence expiration date is invalid.",
                        "createCalendarEvent"
                    )
                    reportFailure("Date format for recurrence expiration date is invalid.")
                    return
                }

            }

            // Reminder - not supported
            if (!TextUtils.isEmpty(reminder)) {
            }
            //start calender activity with an intent
            sdkManager.context?.startActivity(calIntent)
        } else {
            reportFailure("Calendar Application NOT found on device!")
        }
    }

    /**
     * Remotely logs a failure
     *
     * @param errorMessage error message
     */
    fun reportFailure(errorMessage: String) {
        // Logged at INFO level under REMOTE_LOGGING, with a fixed marker text in front of the
        // message.
        Logger2.log(LogCategory.REMOTE_LOGGING, TAG, "MraidCreateCalenderFailed " + errorMessage,
            LogLevel.INFO, "initCalendarEvent", sdkManager)
    }

    /**
     * This block runs after every constructor property is assigned, so createCalendarEvent sees
     * all fields. Building a CalendarHandler therefore either launches the calendar app or reports
     * why it could not.
     */
    init {
        createCalendarEvent()
    }

    companion object {

        private const val TAG = "CalendarHandler"
    }
}
