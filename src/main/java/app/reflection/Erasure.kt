package app.reflection

import bc.c0_2
import bc.y_2

import hc.e_2
import hc.f_2

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter

/**
 * The class representing this type's classifier at runtime.
 */
val KType.jvmErasure: KClass<*>
    get() = classifier?.jvmErasure ?: throw c0_2("Cannot calculate JVM erasure for type: $this")

/**
 * The class representing this classifier at runtime. A type parameter is erased to its first
 * upper bound that is a class, else to its first upper bound, else to [Any].
 */
val KClassifier.jvmErasure: KClass<*>
    get() = when (this) {
        is KClass<*> -> this
        is KTypeParameter -> {
            // Interfaces and annotation classes are skipped when picking the bound
            val upperBound = upperBounds.firstOrNull {
                // Each bound must be a y_2; any other KType implementation fails this cast with
                // ClassCastException.
                val classDescriptor = (it as y_2).j().L0().d() as? e_2
                classDescriptor != null && classDescriptor.kind != f_2.INTERFACE && classDescriptor.kind != f_2.ANNOTATION_CLASS
            } ?: upperBounds.firstOrNull()
            // Recursion handles a bound that is itself a type parameter: with T : U and U :
            // Number, T erases to Number. Empty bounds give Any.
            upperBound?.jvmErasure ?: Any::class
        }
        else ->
            throw c0_2("Cannot calculate JVM erasure for type: $this")
    }
