/*
 * Enforces impression and adspace frequency caps for one placement by keeping two timestamp lists,
 * displays and adspaces, plus per-session counters for each. Both lists are loaded from
 * SharedPreferences in init under a prefix plus placementName and written back in onPause, while
 * onResume treats a pause of over an hour as a new session and zeroes the session counters.
 * applyPlacementConfig sets the limits, where 0 disables a cap, and checkTypeOfFrequencyCapReached
 * reports the first cap that is hit. calculateTimeTillReloadAfterFrequencyCap turns a reached cap
 * into a wait in milliseconds, which frequencyCapEndsAfter and canLoadAdsForCache build on.
 */
package com.taltator.addapptr.internal

import android.text.format.DateUtils
import android.util.Log
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

internal class FrequencyCappingHandler(val placementName: String) {
    /**
     * Kinds of cap, listed in the order checkTypeOfFrequencyCapReached tests them; NONE means no
     * cap is reached.
     */
    enum class FrequencyCapType {
        NONE,
        SESSION,
        HOURLY,
        DAILY,
        WEEKLY,
        MONTHLY,
        TIME_BETWEEN_IMPRESSIONS
    }

    /**
     * Set only by onPause and stays null until the first pause, so a resume before any pause never
     * resets the session.
     */
    private var timeWhenPaused: Date? = null

    //timestamps of recorded displays (aka impressions, a single visibility episode)
    private val displays: MutableList<Long> = mutableListOf()
    /**
     * Like displays, holds epoch-millisecond timestamps appended in call order, so both lists
     * ascend and the backward counting loops can stop at the first older entry.
     */
    private val adspaces: MutableList<Long> = mutableListOf()

    //config caps
    private var maxImpressionsPerSession: Int = 0
    /**
     * Every limit defaults to 0, which disables that cap until applyPlacementConfig sets a value.
     */
    private var maxImpressionsPerHour: Int = 0
    private var maxImpressionsPerDay: Int = 0
    private var maxImpressionsPerWeek: Int = 0
    private var maxImpressionPerMonth: Int = 0
    /**
     * Minimum gap in seconds, multiplied by 1000 wherever it is compared with timestamps.
     */
    private var minTimeBetweenImpressions: Int = 0

    /**
     * Counted since construction or the last session reset in onResume and never persisted, unlike
     * the timestamp lists.
     */
    private var impressionsDuringSession: Int = 0
    private var adspacesDuringSession: Int = 0

    /**
     * Recomputed on every read from the impression counter and displays, so it reflects the
     * current time.
     */
    val typeOfImpressionCapReached: FrequencyCapType
        get() = checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)

    init {
        initListFromSharedPreferences(
            displays,
            SHARED_PREFERENCES_PREFIX_DISPLAYS
        )
        initListFromSharedPreferences(
            adspaces,
            SHARED_PREFERENCES_PREFIX_ADSPACES
        )
    }

    /**
     * Records one impression in both the session counter and the persisted displays list; adspaces
     * are tracked separately through onNewAdspace and onNewAdspaceDuringSession, which callers
     * invoke themselves.
     */
    fun handleAdShown() {
        onNewImpressionDuringSession()
        onNewDisplay()
    }

    private fun onNewDisplay() {
        val currentTimestamp = Date().time
        displays.add(currentTimestamp)
    }

    fun onNewImpressionDuringSession() {
        impressionsDuringSession += 1
    }

    fun onNewAdspace() {
        val currentTimestamp = Date().time
        adspaces.add(currentTimestamp)
    }

    fun onNewAdspaceDuringSession() {
        adspacesDuringSession += 1
    }

    /**
     * Returns milliseconds until the given cap lifts plus a 500 ms margin, or 0 when no display is
     * left in the window or the type has no calculation here, such as NONE or SESSION.
     */
    fun calculateTimeTillReloadAfterFrequencyCap(
        capType: FrequencyCapType,
        referenceDate: Date = Date()
    ): Long {
        val waitingPeriodTillNextAllowedAd = when (capType) {
            FrequencyCapType.HOURLY ->
                ONE_HOUR
            FrequencyCapType.DAILY -> {
                // Uses the France locale with the default time zone; for DAILY the target is the
                // next midnight, so a reference of 22:30:00.000 gives 1.5 h, returned as 5,400,500
                // ms.
                val calendar = Calendar.getInstance(Locale.FRANCE)
                calendar.setTime(referenceDate)
                calendar.add(Calendar.DAY_OF_YEAR, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                return calendar.getTime().time - referenceDate.time + RELOAD_DELAY_EXTRA_MARGIN
            }
            FrequencyCapType.WEEKLY -> {
                // The France locale makes Monday the first day of the week, so this moves to this
                // week's Monday at 00:00:00 and then one week ahead, to the start of next Monday.
                val calendar = Calendar.getInstance(Locale.FRANCE)
                calendar.setTime(referenceDate)
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.add(Calendar.WEEK_OF_YEAR, 1)
                return calendar.getTime().time - referenceDate.time + RELOAD_DELAY_EXTRA_MARGIN
            }
            FrequencyCapType.MONTHLY -> {
                // Moves to the first of this month at 00:00:00 and adds a month, so the wait ends
                // at the start of next month.
                val calendar = Calendar.getInstance(Locale.FRANCE)
                calendar.setTime(referenceDate)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.add(Calendar.MONTH, 1)
                return calendar.getTime().time - referenceDate.time + RELOAD_DELAY_EXTRA_MARGIN
            }
            FrequencyCapType.TIME_BETWEEN_IMPRESSIONS ->
                //will impose a limit after calculating remaining time based on displays
                minTimeBetweenImpressions * 1000L
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(
                        this,
                        "Cannot calculate time for reload after reaching frequency cap, unhandled cap type: $capType"
                    )
                }
                return 0L
            }
        }

        // HOURLY and TIME_BETWEEN_IMPRESSIONS: this is the window start, and walking displays from
        // newest back leaves timeLeft set by the oldest display still inside it, i.e. when that
        // one drops out. Example: a one-hour window with displays 10 and 50 minutes ago ends on
        // the 50-minute one, giving 10 min + 500 ms.
        val referenceTime = referenceDate.time - waitingPeriodTillNextAllowedAd

        var timeLeft = 0L
        for (i in displays.size - 1 downTo 0) {
            val displayTime = displays[i]
            if (displayTime < referenceTime) {
                break
            }
            timeLeft = displayTime - referenceTime + RELOAD_DELAY_EXTRA_MARGIN
        }
        return timeLeft
    }

    /**
     * Checks if Ad Space count has reached its maximum.
     *
     * @return True if maximum was reached.
     */
    fun isAdspaceFrequencyCapReached(): Boolean {
        // Applies the same impression limits to the adspace session counter and the adspace
        // timestamps.
        return checkTypeOfFrequencyCapReached(adspacesDuringSession, adspaces) != FrequencyCapType.NONE
    }

    /**
     * Checks if Impression count has reached its maximum.
     *
     * @return True if maximum was reached.
     */
    fun isImpressionFrequencyCapReached(): Boolean {
        val result = typeOfImpressionCapReached != FrequencyCapType.NONE
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(
                this,
                "isFrequencyCapReached called for placement $placementName, result: $result."
            )
        }
        return result
    }

    /**
     * Checks if ad caching may proceed: either no impression cap is reached, or the reached cap
     * ends in less than a minute.
     *
     * @return True if idle caches should proceed loading adspaces
     */
    fun canLoadAdsForCache(): Boolean {
        if (!isImpressionFrequencyCapReached()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Frequency cap not reached")
            }
            return true
        }

        if (doesFrequencyCapEndBeforeMinute()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    this,
                    "Frequency cap reached but remaining time is less than a minute, will proceed loading ads"
                )
            }
            return true
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Frequency cap reached, will not load ads")
        }
        return false
    }

    /**
     * A null config sets every limit to 0, which disables all caps; timestamps and session
     * counters are kept.
     */
    fun applyPlacementConfig(config: PlacementConfig?) {
        if (config != null) {
            maxImpressionsPerSession = config.maxImpressionsPerSession
            maxImpressionsPerDay = config.maxImpressionsPerDay
            maxImpressionsPerHour = config.maxImpressionsPerHour
            maxImpressionsPerWeek = config.maxImpressionsPerWeek
            maxImpressionPerMonth = config.maxImpressionPerMonth
            minTimeBetweenImpressions = config.minTimeBetweenImpressions
        } else {
            maxImpressionsPerSession = 0
            maxImpressionsPerDay = 0
            maxImpressionsPerHour = 0
            maxImpressionsPerWeek = 0
            maxImpressionPerMonth = 0
            minTimeBetweenImpressions = 0
        }
    }

    /**
     * Null when no positive wait is computed: no cap, a SESSION cap, or no display left in the
     * window.
     */
    fun frequencyCapEndsAfter(): Long? =
        // typing to Long? - function does not have to return anything, can be null
        calculateTimeTillReloadAfterFrequencyCap(
            checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)
        ).let { if (it > 0L) it else null }

    private fun doesFrequencyCapEndBeforeMinute(): Boolean {
        val capType = checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)
        // Strips the margin before comparing; a type that yields 0, such as SESSION, gives -500
        // and so counts as ending within a minute.
        val remaining = calculateTimeTillReloadAfterFrequencyCap(capType) - RELOAD_DELAY_EXTRA_MARGIN
        return remaining < DateUtils.MINUTE_IN_MILLIS
    }

    private fun checkTypeOfFrequencyCapReached(
        numDuringSession: Int,
        list: MutableList<Long>
    ): FrequencyCapType {
        // The first cap hit wins, so a session cap hides any time-based cap; hour, day, week and
        // month caps are reached when the count equals the limit, while the minimum gap is reached
        // by any single entry inside it.
        if (maxImpressionsPerSession != 0 && numDuringSession >= maxImpressionsPerSession) {
            return FrequencyCapType.SESSION
        }

        if (maxImpressionsPerHour != 0) {
            if (countTimestampsYoungerThan(ONE_HOUR, list) >= maxImpressionsPerHour) {
                return FrequencyCapType.HOURLY
            }
        }

        if (maxImpressionsPerDay != 0) {
            if (countTimestampsFromToday(list) >= maxImpressionsPerDay) {
                return FrequencyCapType.DAILY
            }
        }

        if (maxImpressionsPerWeek != 0) {
            if (countTimestampsFromWeek(list) >= maxImpressionsPerWeek) {
                return FrequencyCapType.WEEKLY
            }
        }

        if (maxImpressionPerMonth != 0) {
            if (countTimestampsFromMonth(list) >= maxImpressionPerMonth) {
                return FrequencyCapType.MONTHLY
            }
        }

        if (minTimeBetweenImpressions != 0) {
            if (countTimestampsYoungerThan(minTimeBetweenImpressions * 1000L, list) > 0) {
                return FrequencyCapType.TIME_BETWEEN_IMPRESSIONS
            }
        }
        return FrequencyCapType.NONE
    }

    /**
     * Counts from the newest entry backwards and stops at the first timestamp that
     * DateUtils.isToday rejects.
     */
    private fun countTimestampsFromToday(list: MutableList<Long>): Int {
        var result = 0
        for (i in list.size - 1 downTo 0) {
            val timestamp = list[i]
            if (!DateUtils.isToday(timestamp)) {
                break
            }
            result++
        }
        return result
    }

    /**
     * Counts timestamps since Monday 00:00:00 of the reference date's week, where referenceDate
     * defaults to now.
     */
    fun countTimestampsFromWeek(
        list: MutableList<Long>, referenceDate: Date = Date()
    ): Int {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.setTime(referenceDate)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return countTimestampsAfter(calendar.getTime().time, list)
    }

    /**
     * Counts timestamps since 00:00:00 on the first of the reference date's month.
     */
    fun countTimestampsFromMonth(
        list: MutableList<Long>, referenceDate: Date = Date()
    ): Int {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.setTime(referenceDate)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return countTimestampsAfter(calendar.getTime().time, list)
    }

    private fun countTimestampsYoungerThan(
        milliseconds: Long,
        list: MutableList<Long>
    ): Int = countTimestampsAfter(Date().time - milliseconds, list)

    /**
     * Example: the list [10, 20, 30] with a limit of 20 counts 30 and 20, stops at 10 and returns
     * 2.
     */
    private fun countTimestampsAfter(
        timestampInMilliseconds: Long,
        list: MutableList<Long>
    ): Int {
        var result = 0
        // count all items after last one from past (we assume they are in some specific order)
        for (i in list.size - 1 downTo 0) {
            val timestamp = list[i]
            if (timestamp < timestampInMilliseconds) {
                break
            }
            result++
        }
        return result
    }

    private fun initListFromSharedPreferences(
        list: MutableList<Long>,
        prefix: String
    ) {
        // A missing value leaves the list empty, and a malformed one is logged and also leaves it
        // empty.
        val json: String? = SharedPreferencesHelper.read(prefix + placementName, null)
        var jArray: JSONArray? = null
        if (json != null) {
            try {
                jArray = JSONArray(json)
            } catch (e: JSONException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Error reading JSON array: ${e.message}")
                }
            }
        }
        if (jArray != null) {
            // Only keep timestamps younger than MAX_TIMESTAMP_AGE
            val timestampLimit = Date().time - MAX_TIMESTAMP_AGE
            // Null entries are skipped, and optLong turns a non-numeric entry into 0, which falls
            // below the limit and is dropped.
            for (i in 0 until jArray.length()) {
                if (!jArray.isNull(i)) {
                    val timestamp = jArray.optLong(i)
                    if (timestamp > timestampLimit) {
                        list.add(timestamp)
                    }
                }
            }
        }
    }

    fun onPause() {
        timeWhenPaused = Date()
        // Both lists are written whole as JSON, so trimming by age happens only when they are
        // loaded.
        val displaysArray = JSONArray(displays)
        val adspacesArray = JSONArray(adspaces)
        SharedPreferencesHelper.write(
            SHARED_PREFERENCES_PREFIX_DISPLAYS + placementName, displaysArray.toString())
        SharedPreferencesHelper.write(
            SHARED_PREFERENCES_PREFIX_ADSPACES + placementName, adspacesArray.toString())
    }

    fun onResume() {
        val time = Date()
        timeWhenPaused?.let {
            // timeWhenPaused is not cleared here, so a later resume without a new pause compares
            // against the same pause time.
            if (time.time - it.time > ONE_HOUR) {
                // Consider resume a new session, reset both impressionsDuringSession
                // and adspacesDuringSession.
                impressionsDuringSession = 0
                adspacesDuringSession = 0
            }
        }
    }

    internal companion object {
        private const val ONE_HOUR = 1000 * 60 * 60L
        /**
         * 224 days in milliseconds; older stored timestamps are dropped on load.
         */
        private const val MAX_TIMESTAMP_AGE = ONE_HOUR * 24 * 224
        /**
         * Added in milliseconds to every wait that is computed.
         */
        private const val RELOAD_DELAY_EXTRA_MARGIN = 500
        private const val SHARED_PREFERENCES_PREFIX_DISPLAYS = "aatkit_placement_"
        private const val SHARED_PREFERENCES_PREFIX_ADSPACES = "aatkit_adspaces_placement_"
    }
}
