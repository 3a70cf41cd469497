/*
 * Detects Java functions shaped like equals(Object), hashCode() or toString(), checking the name,
 * the parameter count and, for equals, the parameter's class.
 */
package app.metadata.descriptors

private fun FunctionDescriptor.hasObjectFirstParameter(): Boolean {
    // A missing first parameter, or one whose type is not a SimpleType, yields false.
    val parameterType = valueParameters.firstOrNull()?.type as? SimpleType ?: return false
    return ((parameterType.classifier as? ClassDescriptor)?.fqName?.asString() == "java.lang.Object")
}

// Matches equals(Object), hashCode() and toString()
private fun FunctionDescriptor.isObjectMethodSignature(): Boolean {
    val methodName = name.asString()
    if (methodName == "equals") {
        return valueParameters.size == 1 && hasObjectFirstParameter()
    }
    return when (methodName) {
        "hashCode", "toString" -> valueParameters.isEmpty()
        else -> false
    }
}


fun CallableDescriptor.isObjectMethod(): Boolean {
    // Callables that do not come from Java fail before any signature check runs.
    return source.isFromJava && this is FunctionDescriptor && this.isObjectMethodSignature()
}
