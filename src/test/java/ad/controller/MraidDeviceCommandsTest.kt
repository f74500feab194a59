/*
 * Exercises the creative-facing device commands of the display bridge: video playback, calendar
 * events, storing pictures, size and position queries, and property setters. Started intents are
 * read from the activity shadow, and an empty nextStartedActivity shows that a command was
 * refused. Tests that change the default time zone or locale restore it in a finally block,
 * because both are process-wide and would otherwise leak into later tests.
 */
package ad.controller

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.provider.CalendarContract
import android.provider.MediaStore
import android.view.View
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import mraid.model.AdPosition
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MraidDeviceCommandsTest : RichMediaTestBase() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers an activity for ACTION_INSERT on the events URI, so an insert intent resolves in
     * the shadow package manager.
     */
    private fun addCalendarApp() {
        val calendar = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cal"; name = "cal.Insert" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendar
        )
    }

    @Test
    fun videoIsPlayedOnlyForAnMp4Url() {
        val controller = loadCreative()
        // The content type decides: an HTML answer starts nothing, and a video/mp4 answer starts a
        // viewer with that type.
        server.answer(200, "text/html", "<html></html>")
        controller.displayController.playVideo(server.url)
        assertNull(shadowOf(activity).nextStartedActivity)

        server.answer(200, "video/mp4", "frames")
        controller.displayController.playVideo(server.url)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/mp4", intent.type)
        assertEquals(server.url, intent.dataString)
    }

    @Test
    fun calendarEventIsHandedToTheCalendarAppWithItsRule() {
        val controller = loadCreative()
        addCalendarApp()
        val bridge = controller.displayController
        // With an empty start time, no intent is started.
        bridge.createCalendarEvent("e1", "Launch party", "Berlin", "Party", "", "", "", "", "", "")
        assertNull(shadowOf(activity).nextStartedActivity)

        // 18:00 at +01:00 is 17:00 UTC, and the end is 2 hours, or 7 200 000 ms, later. The weekly
        // frequency with interval 2 and days 1 and 3 becomes FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE.
        bridge.createCalendarEvent(
            "e1", "Launch party", "Berlin", "Party", "2026-12-20T18:00+01:00", "2026-12-20T20:00+01:00",
            "confirmed", "opaque", """{"frequency": "weekly", "interval": 2, "daysInWeek": [1, 3]}""", ""
        )
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        // The arguments map crosswise: the fourth is the title, the third the location and the
        // second the description.
        assertEquals("Party", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Berlin", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertEquals("Launch party", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", intent.getStringExtra(CalendarContract.Events.RRULE))
        val begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        assertEquals(Instant.parse("2026-12-20T17:00:00Z").toEpochMilli(), begin)
        assertEquals(2 * 3600 * 1000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin)

        // An event with only a start time still starts an intent; 09:30 at -05:00 is 14:30 UTC.
        bridge.createCalendarEvent("e2", "Talk", "Boston", "Talk", "2027-03-05T09:30-05:00", "", "", "", "", "")
        assertEquals(
            Instant.parse("2027-03-05T14:30:00Z").toEpochMilli(),
            shadowOf(activity).nextStartedActivity.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        )
    }

    @Test
    fun calendarEventBeginsAtItsTimeInASummerTimeZone() {
        val bridge = loadCreative().displayController
        addCalendarApp()
        val zone = TimeZone.getDefault()
        try {
            // In July this zone is at +02:00, so 18:00 there is 16:00 UTC; the expected begin
            // shows the given offset is used, not the zone's standard +01:00.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
            bridge.createCalendarEvent("e3", "Picnic", "Berlin", "Picnic", "2026-07-01T18:00+02:00", "", "", "", "", "")
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals(
            Instant.parse("2026-07-01T16:00:00Z").toEpochMilli(),
            shadowOf(activity).nextStartedActivity.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        )
    }

    @Test
    fun recurrenceRuleIsTheSameInAnyDeviceLanguage() {
        val bridge = loadCreative().displayController
        addCalendarApp()
        val locale = Locale.getDefault()
        val zone = TimeZone.getDefault()
        // Turkish and Egyptian Arabic change locale-sensitive upper-casing and digit formatting,
        // yet both runs must give the same ASCII rule.
        val rules = listOf(Locale("tr", "TR"), Locale("ar", "EG")).map {
            try {
                Locale.setDefault(it)
                TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
                bridge.createCalendarEvent(
                    "e4", "Standup", "Office", "Standup", "2027-01-04T09:00+00:00", "", "", "",
                    """{"frequency": "daily", "expires": "2027-01-31T09:00+00:00"}""", ""
                )
            } finally {
                Locale.setDefault(locale)
                TimeZone.setDefault(zone)
            }
            shadowOf(activity).nextStartedActivity.getStringExtra(CalendarContract.Events.RRULE)
        }
        // The expiry 2027-01-31T09:00+00:00, taken in UTC, becomes UNTIL=20270131T090000.
        assertEquals(listOf("FREQ=DAILY;UNTIL=20270131T090000", "FREQ=DAILY;UNTIL=20270131T090000"), rules)
    }

    @Test
    fun pictureIsStoredInTheGalleryOrItsFailureReported() {
        val controller = loadCreative()
        server.answer(200, "image/png", "png bytes")
        // Storing finishes asynchronously, so the test waits until the resolver has recorded an
        // insert.
        controller.displayController.storePicture(server.url)
        val resolver = shadowOf(activity.contentResolver)
        waitFor { resolver.insertStatements.isNotEmpty() }
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.insertStatements[0].uri)

        // A 404 answer is reported back to the creative in a script naming storePicture.
        server.answer(404, "text/html", "")
        controller.displayController.storePicture(server.url)
        waitFor { shadowOf(controller.adView).lastEvaluatedJavascript?.contains("\"storePicture\"") == true }
    }

    @Test
    fun queriesAnswerInDpAndPropertiesApply() {
        val controller = loadCreative(fixedSize = true)
        val bridge = controller.displayController
        val screen = JSONObject(bridge.getScreenSize())
        val metrics = activity.resources.displayMetrics
        // The screen size is given in dp: pixels divided by density, truncated to an integer.
        assertEquals((metrics.widthPixels / metrics.density).toInt(), screen.getInt("width"))
        assertEquals(JSONObject().put("width", 320).put("height", 50).toString(), JSONObject(bridge.getMaxSize()).toString())
        val position = JSONObject(bridge.getCurrentPosition())
        assertEquals(controller.adContainer!!.width, position.getInt("width"))
        assertEquals("portrait", JSONObject(bridge.getCurrentAppOrientation()).getString("orientation"))
        // With no location available, the answer is the string -1.
        assertEquals("-1", bridge.getLocation())

        // The controller is marked as an interstitial before the orientation properties are set.
        controller.interstitial = true
        bridge.setOrientationProperties("true", "landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)

        bridge.setCloseButtonPosition("bottom-left")
        idle()
        // bottom-left shows the close region and aligns it to the parent's bottom and left edges.
        val region = controller.closeEventRegion!!
        assertEquals(View.VISIBLE, region.visibility)
        val rules = (region.layoutParams as android.widget.RelativeLayout.LayoutParams).rules
        assertTrue(rules[android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 && rules[android.widget.RelativeLayout.ALIGN_PARENT_LEFT] != 0)
    }

    @Test
    fun screenSizeWithoutAnActivityIsNotValid() {
        val controller = loadCreative()
        // With the application as context there is no activity to measure, and the answer is an
        // empty string.
        controller.context = activity.application
        assertEquals("", controller.displayController.getScreenSize())
    }

    @Test
    fun oddValuesFromTheCreativeAreIgnored() {
        val controller = loadCreative(fixedSize = true)
        val bridge = controller.displayController
        // An unknown position name is ignored, and the last valid one, BOTTOM, stays.
        bridge.setAdPosition("bottom")
        bridge.setAdPosition("middle")
        assertEquals(AdPosition.BOTTOM, controller.position)

        // A non-integer width makes the whole set of expand properties rejected, so they stay
        // null.
        bridge.setExpandProperties("320.5", "480", "false")
        assertNull(controller.expandProperties)
    }
}
