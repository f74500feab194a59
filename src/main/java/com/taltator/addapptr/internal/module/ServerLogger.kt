package com.taltator.addapptr.internal.module

import android.util.Log

/**
 * Collects log lines for the events the rules switch on; a trigger that the rules switch on writes
 * them out.
 */
internal object ServerLogger {
    enum class Event { LOGLOAD, LOGNTS }
    enum class Trigger { TRIGNOTHINGTOSHOW }

    private const val MAX_LINES = 100
    var switchedOnEvents: Set<String> = emptySet()
    private val lines = ArrayDeque<String>()

    fun shouldLog(event: Event) = switchedOnEvents.contains(event.name)

    @Synchronized
    fun log(message: String) {
        // Keeps only the newest 100 lines; when full, the oldest line is dropped first.
        if (lines.size >= MAX_LINES) {
            lines.removeFirst()
        }
        lines.addLast(message)
    }

    @Synchronized
    fun report(trigger: Trigger) {
        if (!switchedOnEvents.contains(trigger.name)) {
            return
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "$trigger: " + lines.joinToString("\n"))
        }
        // Cleared after every switched-on report, even when WARN logging is off, so no line is
        // reported twice.
        lines.clear()
    }
}
