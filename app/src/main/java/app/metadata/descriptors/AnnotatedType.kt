/*
 * Marks annotated types as annotation owners, so they inherit the default name-based annotation
 * lookup.
 */
package app.metadata.descriptors

interface AnnotatedType : AnnotationOwner
