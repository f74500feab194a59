package visx.sdk

/**
 * Only CONSOLE produces output in Logger2.log; other categories log nothing.
 */
enum class LogCategory {
    CONSOLE, CONSOLE_REMOTE_LOGGING, CONSOLE_REMOTE_ERROR, REMOTE_LOGGING, REMOTE_ERROR
}
