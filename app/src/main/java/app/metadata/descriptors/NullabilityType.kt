/*
 * Wraps another annotated type and records whether it is marked nullable.
 */
package app.metadata.descriptors

interface NullabilityType : AnnotatedType {

    val delegate: AnnotatedType

    val isMarkedNullable: Boolean
}
