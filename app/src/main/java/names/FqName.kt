/*
 * Wraps a qualified name string so that equality, hashing and printing all follow the string,
 * which makes instances usable as map and set keys.
 */
package names

/**
 * A fully qualified name such as "java.lang.Object"; the root package is the empty name.
 */
class FqName(private val fqName: String) {
    fun asString(): String = fqName

    override fun equals(other: Any?): Boolean = other is FqName && fqName == other.fqName
    override fun hashCode(): Int = fqName.hashCode()
    override fun toString(): String = fqName
}
