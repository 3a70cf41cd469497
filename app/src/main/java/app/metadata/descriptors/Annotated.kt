/*
 * Describes a declaration that holds annotations and a deprecation flag, and can look up one
 * annotation by qualified name.
 */
package app.metadata.descriptors

import names.FqName

interface Annotated : DeclarationDescriptor {
    val annotations: Collection<AnnotationDescriptor>

    val isDeprecated: Boolean

    fun findAnnotation(fqName: FqName): AnnotationDescriptor?
}
