/*
 * Lets callers read a SimpleType from any implementing object through one property.
 */
package app.classdesc

import app.metadata.descriptors.SimpleType

/**
 * Anything that has a type, such as a receiver value.
 */
interface TypeProvider {
    val type: SimpleType
}
