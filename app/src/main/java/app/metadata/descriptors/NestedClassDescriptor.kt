/*
 * A ClassDescriptor subtype that adds no members.
 */
package app.metadata.descriptors

interface NestedClassDescriptor : ClassDescriptor
