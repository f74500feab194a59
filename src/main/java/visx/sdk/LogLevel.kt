/*
 * Orders log levels by severity in steps of 100, from DEFAULT at 0 to EMERGENCY at 800, and the
 * companion indexes every level by its label and by its severity.
 */
package visx.sdk

enum class LogLevel (val label: String, val severity: Int) {
    DEFAULT("DEFAULT", 0),
    DEBUG  ("DEBUG", 100),
    INFO   ("INFO", 200),
    NOTICE ("NOTICE", 300),
    WARNING("WARNING", 400),
    ERROR  ("ERROR", 500),
    CRITICAL ("CRITICAL", 600),
    ALERT ("ALERT", 700),
    EMERGENCY ("EMERGENCY", 800)
    ;

    companion object {
        val byLabel: MutableMap<String, LogLevel> = HashMap()
        val bySeverity: MutableMap<Int, LogLevel> = HashMap()

        init {
            for (e in values()) {
                byLabel[e.label] = e
                bySeverity[e.severity] = e
            }
        }
    }
}
