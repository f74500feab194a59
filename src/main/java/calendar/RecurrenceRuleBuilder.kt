/*
 * Converts a JSON recurrence description into an RFC 2445 RRULE string and parses ISO 8601
 * date-times that end in an offset. buildRrule resets two shared fields, the parsed JSONObject and
 * the StringBuilder. It then calls appendIntervalAndDays and appendUntil, which read the JSON and
 * append parts to the buffer, with a semicolon in front of a part only when the buffer already
 * holds text. Parts come out in the order FREQ, INTERVAL, BYMONTHDAY, BYDAY, BYYEARDAY, UNTIL,
 * BYMONTH, and a missing key leaves its part out.
 */
package calendar

import visx.sdk.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * RFC 2445 string format for calendar recurrence rules
 */
object RecurrenceRuleBuilder {
    /**
     * Assigned by buildRrule and read by both append methods, so those must only run after
     * buildRrule has set it, or the lateinit access throws.
     */
    lateinit var jsonObject: JSONObject

    lateinit var recurrence: StringBuilder

    /**
     * Indexed by the integers in daysInWeek, from 0 for SU up to 6 for SA.
     */
    @JvmField
    val weekDays = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    /**
     * Build rrule from a JSON recurrence description
     *
     * @param jsonRecurrence string with recurrence
     * @return rule or null value
     */
    @Throws(ParseException::class)
    fun buildRrule(jsonRecurrence: String): String? {
        var recurrenceRule: String? = null

        // A JSONException that escapes the inner handlers, such as input that is not a JSON
        // object, leaves recurrenceRule null.
        try {
            jsonObject = JSONObject(jsonRecurrence)
            recurrence = StringBuilder()

            try {
                val frequency = jsonObject.getString("frequency")
                recurrence.append("FREQ=")
                    .append(frequency.uppercase(Locale.ROOT))
            } catch (e: JSONException) {
                val message = e.message ?: "setFrequency JSONException message null"
                Logger2.log(message)
            }

            // Example: {"frequency":"weekly","interval":2,"daysInWeek":[1,3]} yields
            // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE.
            appendIntervalAndDays()
            appendUntil()

            recurrenceRule = recurrence.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return recurrenceRule
    }

    fun formatIntArray(json: JSONObject, jsonName: String,
                       ruleName: String): String {

        val result = StringBuilder()

        try {
            // getJSONArray throws before ruleName is written, so a missing key returns an empty
            // string. The array [1,15] with BYMONTHDAY gives BYMONTHDAY=1,15.
            val days = json.getJSONArray(jsonName)
            result.append(ruleName).append("=")

            val size = days.length()
            for (i in 0 until size) {
                if (i > 0) {
                    result.append(",")
                }
                result.append(days.getInt(i))
            }
        } catch (ignored: JSONException) {
        }

        return result.toString()
    }

    //ISO 8601 date
    @Throws(ParseException::class)
    fun parseDate(strDate: String): Date {
        val tz: String
        val tzSymbol: Char
        // the time zone part is the last six characters: its sign, then hh:mm
        val symbolIndex = strDate.length - 6
        val tzIndex = symbolIndex + 1
        //parse time zone in 2 parts
        val dateWithoutZone = strDate.substring(0, symbolIndex)
        tzSymbol = strDate[symbolIndex]
        tz = strDate.substring(tzIndex)

        // The formats are tried in order, with seconds before no seconds and the T separator
        // before a space, and the first one that parses wins.
        val formats = arrayOf<DateFormat>(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        val formatTZ = SimpleDateFormat("HH:mm", Locale.getDefault())
        var parsedDate: Date? = null
        for (format in formats) {
            try {
                parsedDate = format.parse(dateWithoutZone)
                break
            } catch (e: ParseException) {
                // Only the last format's failure is rethrown, so a ParseException means none of
                // the four matched.
                if (format === formats[formats.size - 1]) {
                    throw e
                }
            }

        }

        // Negotiate time format
        val tzParsed = formatTZ.parse(if (tz.contains("+")) tz.replace("+", "") else tz)
        val dateCalendar = Calendar.getInstance()
        if (parsedDate != null) {
            dateCalendar.time = parsedDate
        }
        val c = Calendar.getInstance()
        if (tzParsed != null) {
            c.time = tzParsed
        }
        // The offset in minutes, e.g. 330 for "+05:30".
        var utcoffset = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
        // Worked example: wall time 10:00 with +02:00 gives 120, flipped to -120. The time is
        // parsed in the device zone, moved back two hours and shifted by the device offset, which
        // gives the instant 08:00 UTC.
        utcoffset *= if (tzSymbol == '+') -1 else 1
        dateCalendar.add(Calendar.MINUTE, utcoffset)
        // The device's offset at that time is added back, so the result is the given time's
        // instant.
        return Date(dateCalendar.timeInMillis + dateCalendar.timeZone.getOffset(dateCalendar.timeInMillis))
    }

    /**
     * Add expiration date and months of the year to recurrence
     */
    @Throws(ParseException::class)
    fun appendUntil() {
        try {
            // A missing expires key skips UNTIL. A ParseException from parseDate is not caught
            // here and propagates out of buildRrule to its caller.
            val expires = jsonObject.getString("expires")
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }
            recurrence.append("UNTIL=")

            val date = parseDate(expires)
            // The instant from parseDate is written as the device's local wall time, with no zone
            // suffix.
            val expiresFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT)
            recurrence.append(expiresFormat.format(date))
        } catch (ignored: JSONException) {
        }

        val months = formatIntArray(jsonObject, "monthsInYear", "BYMONTH")

        if (months != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }

            recurrence.append(months)
        }

    }

    fun appendIntervalAndDays() {
        try {
            // A missing or non-integer interval is logged, and the INTERVAL part is left out.
            val interval = jsonObject.getInt("interval")
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }

            recurrence.append("INTERVAL=").append(interval)
        } catch (e: JSONException) {
            val message = e.message ?: "setInterval JSONException message null"
            Logger2.log(message)
        }

        val monthsDays = formatIntArray(jsonObject, "daysInMonth", "BYMONTHDAY")

        if (monthsDays != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }

            recurrence.append(monthsDays)
        }

        try {
            // Each integer becomes its two-letter day from weekDays, so [0,5] gives BYDAY=SU,FR.
            val days = jsonObject.getJSONArray("daysInWeek")
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }

            recurrence.append("BYDAY=")

            val size = days.length()
            for (i in 0 until size) {
                if (i > 0) {
                    recurrence.append(",")
                }
                val day = days.getInt(i)
                val weekDay: String? = if (day >= 0 && day <= weekDays.size - 1) {
                    weekDays[day]
                } else null

                recurrence.append(weekDay)
            }
        } catch (ignored: JSONException) {
        }

        val yearsDay = formatIntArray(jsonObject, "daysInYear", "BYYEARDAY")

        if (yearsDay != "") {
            if (recurrence.toString() != "") {
                recurrence.append(";")
            }

            recurrence.append(yearsDay)
        }

    }
}
