/*
 * Checks that DefaultBuiltIns.instance is shared. It also checks that BuiltInsSafeFqNames treats
 * the companion objects of the listed built-in types as safe, but not the classes themselves, and
 * lists the names in a fixed order.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.name.FqName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BuiltInsTest {
    @Test
    fun sharedBuiltInsAnswerTheSafeClassCheck() {
        val builtIns = DefaultBuiltIns.instance
        assertSame(builtIns, DefaultBuiltIns.instance)
        val int = builtIns.getBuiltInClassByFqName(FqName("kotlin.Int"))
        val charCompanion = builtIns.getBuiltInClassByFqName(FqName("kotlin.Char")).companionObjectDescriptor!!

        assertTrue(BuiltInsSafeFqNames.isBuiltInSafeClass(int.companionObjectDescriptor!!))
        assertTrue(BuiltInsSafeFqNames.isBuiltInSafeClass(charCompanion))
        assertFalse(BuiltInsSafeFqNames.isBuiltInSafeClass(int))
        // assertEquals on lists also fixes the order of the names.
        assertEquals(
            listOf("Char", "Byte", "Short", "Int", "Float", "Long", "Double", "String", "Boolean", "Enum"),
            BuiltInsSafeFqNames.allSafeFqNames().map { it.shortClassName.asString() }
        )
    }
}
