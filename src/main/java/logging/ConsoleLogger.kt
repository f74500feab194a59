/*
 * Prints each message to standard output only when the message's level compares greater than or
 * equal to the logger's level. That level starts at INFO and can be set only inside this class.
 * One shared instance is created when the class loads and is handed out by getInstance.
 */
package logging

import app.logging.Logger

class ConsoleLogger : Logger {
    var level = Logger.Level.INFO
        private set

    private fun log(level: Logger.Level, message: String) {
        if (this.level <= level) {
            println(message)
        }
    }

    override fun error(message: String) {
        log(Logger.Level.ERROR, message)
    }

    override fun warn(message: String) {
        log(Logger.Level.WARN, message)
    }

    override fun info(message: String) {
        log(Logger.Level.INFO, message)

    }

    override fun debug(message: String) {
        log(Logger.Level.DEBUG, message)

    }

    companion object {
        // Instance is created when the class is loaded
        private val INSTANCE = ConsoleLogger()
        @JvmStatic
        fun getInstance(): ConsoleLogger {
            return INSTANCE
        }
    }
}
