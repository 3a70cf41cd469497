/*
 * Exposes a ClassDescriptor alongside the type supplied by TypeProvider.
 */
package app.classdesc

import descriptors.ClassDescriptor

interface ClassDescriptorHolder : TypeProvider {
    val classDescriptor: ClassDescriptor
}
