/*
 * Also a CallableDescriptor: containingClass, name and source, nothing more.
 */
package app.metadata.descriptors

interface PropertyDescriptor : CallableDescriptor
