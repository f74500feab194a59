/*
 * Builds a fixed set of top-level class IDs once: the numeric primitive types plus String, Boolean
 * and Enum. The LinkedHashSet keeps insertion order. allSafeFqNames and safeFqNameSet both return
 * this same set.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object BuiltInsSafeFqNames {

    private val safeFqNames: Set<ClassId> = run {
        val primitiveTypeNames = PrimitiveType.NUMBER_TYPES.map { type ->
            StandardNames.getPrimitiveFqName(type)
        }

        // toSafe turns these names into the FqName form that ClassId.topLevel takes.
        val stringName = StandardNames.FqNames.string.toSafe()
        val booleanName = StandardNames.FqNames._boolean.toSafe()
        val enumName = StandardNames.FqNames._enum.toSafe()

        (primitiveTypeNames + stringName + booleanName + enumName).mapTo(LinkedHashSet()) { ClassId.topLevel(it) }
    }

    fun allSafeFqNames(): Set<ClassId> = safeFqNames

    val safeFqNameSet: Set<ClassId>
        get() = safeFqNames
}
