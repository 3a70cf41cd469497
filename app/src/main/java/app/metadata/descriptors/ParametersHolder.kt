/*
 * A callable with type parameters and ordered value parameters; ClassDescriptor lists its
 * constructors as these.
 */
package app.metadata.descriptors

interface ParametersHolder : CallableDescriptor, TypeParametersOwner {
    val valueParameters: List<ValueParameter>
}
