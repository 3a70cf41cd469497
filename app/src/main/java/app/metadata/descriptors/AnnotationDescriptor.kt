/*
 * Describes one annotation by its class id, its arguments and its owning class; both flag
 * properties default to false.
 */
package app.metadata.descriptors

import names.ClassId

interface AnnotationDescriptor : DeclarationDescriptor {
    val isDefaultValue: Boolean
        get() = false

    val arguments: Collection<ParameterDescriptor>

    val classId: ClassId?

    val isCompileTimeConstant: Boolean
        get() = false

    override val containingClass: ClassDescriptor
}
