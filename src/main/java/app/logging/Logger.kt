/*
 * Logging contract with one method per severity; each Level constant takes a rank from 1 to 5,
 * which is not kept as a property.
 */
package app.logging

interface Logger {
    enum class Level(level: Int) {
        DEBUG(1), INFO(2), WARN(3), ERROR(4), OFF(5)
    }
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
    fun error(message: String)
}
