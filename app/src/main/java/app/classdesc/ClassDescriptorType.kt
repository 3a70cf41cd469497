/*
 * Wraps a ClassDescriptor as a TypeProvider whose type is the descriptor's default type.
 */
package app.classdesc

import descriptors.ClassDescriptor

open class ClassDescriptorType(final override val classDescriptor: ClassDescriptor, original: ClassDescriptorType?) : TypeProvider, ClassDescriptorHolder {
    override val type get() = classDescriptor.defaultType
    /**
     * Equal only to another ClassDescriptorType holding an equal descriptor.
     */
    override fun equals(o: Any?) = classDescriptor == (o as? ClassDescriptorType)?.classDescriptor
    override fun hashCode() = classDescriptor.hashCode()
    override fun toString() = "Class{$type}"
}
