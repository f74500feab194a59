package app.builtins

import descriptors.ClassDescriptor
import descriptorutil.classId
import resolve.DescriptorUtils

fun BuiltInsSafeFqNames.isBuiltInSafeClass(classDescriptor: ClassDescriptor): Boolean {
    // A top-level class has no outer class ID, and a null classId also fails the contains check.
    // Only companions of the listed types qualify.
    return DescriptorUtils.isCompanionObject(classDescriptor) && safeFqNameSet.contains(classDescriptor.classId?.outerClassId)
}
