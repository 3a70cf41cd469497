/*
 * Describes a class as a classifier, a member and a type-parameter owner, exposing its modifier
 * flags, supertypes, nested classes, constructors, companion, functions and properties.
 * Constructors are ParametersHolder values, so each one exposes its own value parameters. Both
 * companionObject and fqName are nullable, so callers must handle classes that have neither.
 */
package app.metadata.descriptors

import names.FqName
import names.Name

interface ClassDescriptor : ClassifierDescriptor, MemberDescriptor, TypeParametersOwner {
    fun isExpect(): Boolean

    fun isInner(): Boolean

    fun isCompanion(): Boolean

    val directSupertypes: Collection<SimpleType>

    val allSupertypes: Collection<SimpleType>

    val nestedClasses: Collection<NestedClassDescriptor>

    fun isInline(): Boolean

    val nestedNames: Collection<Name>

    val constructors: Collection<ParametersHolder>

    val companionObject: ClassDescriptor?

    val functions: Collection<FunctionDescriptor>

    val properties: Collection<PropertyDescriptor>

    val origin: ClassOrigin

    val isSealed: Boolean

    val isData: Boolean

    val fqName: FqName?
}
