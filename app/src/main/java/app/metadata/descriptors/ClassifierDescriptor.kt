/*
 * A DeclarationDescriptor subtype that declares no members of its own.
 */
package app.metadata.descriptors

interface ClassifierDescriptor : DeclarationDescriptor
