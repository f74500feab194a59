/*
 * Holds shared constants: a pattern for hyphenated 8-4-4-4-12 hex UUIDs with optional braces, a
 * UTF-8 charset and a fixed namespace UUID.
 */
package app.util

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.regex.Pattern

object UserIdentity {

    val UUID_PATTERN: Pattern = Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$")

    val UTF8: Charset = StandardCharsets.UTF_8

    val DEFAULT_NAMESPACE: UUID = UUID.fromString("fc78ff86-5260-4ffa-9f29-4f3ce784d5bb")
}
