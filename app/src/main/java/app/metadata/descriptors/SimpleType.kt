/*
 * A type built from a classifier, its ordered type arguments and a nullability flag.
 */
package app.metadata.descriptors

interface SimpleType : AnnotatedType {

    val classifier: ClassifierDescriptor

    val arguments: List<AnnotatedType>

    val isMarkedNullable: Boolean

    val debugName: String

    val packageName: String
}
