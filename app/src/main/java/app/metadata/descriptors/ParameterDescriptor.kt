/*
 * A CallableDescriptor, so it carries containingClass, name and source.
 */
package app.metadata.descriptors

interface ParameterDescriptor : CallableDescriptor
