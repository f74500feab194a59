/*
 * Tells whether a class is a companion object whose outer class ID is in safeFqNameSet; a
 * top-level class has a null outer ID, so the check is false.
 */
package app.builtins

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils

fun BuiltInsSafeFqNames.isBuiltInSafeClass(classDescriptor: ClassDescriptor): Boolean {
    return DescriptorUtils.isCompanionObject(classDescriptor) && safeFqNameSet.contains(DescriptorUtilsKt.getClassId(classDescriptor)?.outerClassId)
}
