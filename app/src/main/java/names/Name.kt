/*
 * Wraps a simple name string; equality and hashing follow the string, so two instances with the
 * same text are interchangeable as keys.
 */
package names

/**
 * A simple (unqualified) name of a declaration.
 */
class Name(private val name: String) {
    fun asString(): String = name

    override fun equals(other: Any?): Boolean = other is Name && name == other.name
    override fun hashCode(): Int = name.hashCode()
    override fun toString(): String = name
}
