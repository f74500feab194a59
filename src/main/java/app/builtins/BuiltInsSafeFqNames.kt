package app.builtins

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object BuiltInsSafeFqNames {

    private val safeFqNames: Set<ClassId> = run {
        val primitiveTypeNames = PrimitiveType.NUMBER_TYPES.map { type ->
            StandardNames.getPrimitiveFqName(type)
        }

        val stringName = StandardNames.FqNames.string.toSafe()
        val booleanName = StandardNames.FqNames._boolean.toSafe()
        val enumName = StandardNames.FqNames._enum.toSafe()

        val plus1 = primitiveTypeNames + stringName
        val plus2 = plus1 + booleanName
        val plus3 = plus2 + enumName

        // The LinkedHashSet keeps order: number types first, then String, Boolean and Enum. Any
        // duplicates collapse.
        val classIds = plus3.mapTo(LinkedHashSet()) { ClassId.topLevel(it) }

        classIds
    }

    /**
     * Both accessors return the same set, which is built once when the object initialises.
     */
    fun allSafeFqNames(): Set<ClassId> = safeFqNames

    val safeFqNameSet: Set<ClassId>
        get() = safeFqNames
}
