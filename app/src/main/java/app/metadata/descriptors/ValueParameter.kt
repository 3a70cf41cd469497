/*
 * Describes one value parameter: its name, its annotated type and whether it declares a default
 * value.
 */
package app.metadata.descriptors

import names.Name

interface ValueParameter : Annotated {

    val name: Name

    val type: AnnotatedType

    val declaresDefaultValue: Boolean
}
