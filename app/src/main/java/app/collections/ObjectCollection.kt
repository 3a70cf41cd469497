/*
 * Abstract base for collections whose elements may be of any type.
 */
package app.collections

abstract class ObjectCollection : Collection<Any>
