/*
 * Gives any class declaration its argument-free SimpleType for type-level code.
 */
package descriptors

import app.metadata.descriptors.SimpleType

/**
 * A class, seen through the type its declaration gives when used without arguments.
 */
interface ClassDescriptor {
    val defaultType: SimpleType
}
