/*
 * The descriptor interfaces here all extend this one, directly or not.
 */
package app.metadata.descriptors

interface DeclarationDescriptor {
    /**
     * The class this declaration is a member of; null at top level.
     */
    val containingClass: ClassDescriptor?
}
