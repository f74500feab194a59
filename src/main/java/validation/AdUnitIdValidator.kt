/*
 * An id that is empty or only whitespace is invalid.
 */
package validation

object AdUnitIdValidator {
    fun isInvalid(id: String): Boolean = id.isBlank()
}
