/*
 * Describes a function's parameters, nullable return type and receiver; hasExtensionReceiver is
 * true only when the receiver is non-null.
 */
package app.metadata.descriptors

interface FunctionDescriptor : CallableDescriptor, TypeParametersOwner {

    val valueParameters: List<ValueParameter>

    val returnType: AnnotatedType?

    val extensionReceiver: ParameterDescriptor?

    fun hasExtensionReceiver(): Boolean
        = extensionReceiver != null

}
