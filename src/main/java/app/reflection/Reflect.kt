/*
 * Rebuilds a reflective function for a lambda by reading the Kotlin Metadata annotation on its
 * class. It hands the parsed name resolver and proto to m0_2.g and wraps the resulting descriptor
 * in l_2. A missing annotation, empty data1 or null descriptor ends in the null return.
 */
package app.reflection

import bc.b_2
import bc.l_2
import bc.m0_2

import kotlin.Metadata
import kotlin.reflect.KFunction

import ud.v_2

/**
 * Builds a [KFunction] for this lambda from its [Metadata], or returns null if it has none.
 */
fun <R> Function<R>.reflect(): KFunction<R>? {
    val metadata = this.javaClass.getAnnotation(Metadata::class.java)
    if (metadata != null) {
        // An empty data1 array is treated like a missing annotation and falls through to null.
        val data = metadata.data1.takeUnless { it.isEmpty() }
        if (data != null) {
            val (nameResolver, proto) = fd.g_2.j(data, metadata.data2)
            val jvmMetadataVersion = fd.e_2(metadata.metadataVersion, (metadata.extraInt and 8) != 0)
            val reflectClass = this.javaClass
            val descriptor = m0_2.g(
                reflectClass,
                proto, nameResolver, dd.g_2(proto.Z()),
                jvmMetadataVersion,
                v_2::n
            )
            if (descriptor != null) {
                @Suppress("UNCHECKED_CAST")
                return l_2(
                    b_2.e,
                    descriptor
                ) as KFunction<R>
            }
        }
    }
    return null
}
