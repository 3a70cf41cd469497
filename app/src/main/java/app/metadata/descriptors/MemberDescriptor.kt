/*
 * Adds visibility and the actual, abstract and final modifier flags to a declaration descriptor.
 */
package app.metadata.descriptors

import visibility.DescriptorVisibility

interface MemberDescriptor : DeclarationDescriptor {
    val visibility: DescriptorVisibility

    val isActual: Boolean

    val isAbstract: Boolean

    val isFinal: Boolean
}
