/*
 * Adds a name and a source element to DeclarationDescriptor.
 */
package app.metadata.descriptors

import names.Name
import t7.SourceElement

interface CallableDescriptor : DeclarationDescriptor {
    val name: Name

    val source: SourceElement
}
