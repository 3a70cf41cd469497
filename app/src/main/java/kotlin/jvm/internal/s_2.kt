/*
 * Wraps a Java Class as a d_2. Equality, hashing and toString all go through the wrapped class,
 * and members throws because Kotlin reflection is unavailable.
 */
package kotlin.jvm.internal

class s_2(private val jClass: Class<*>, moduleName: String) : d_2 {

    override fun e(): Class<*> = jClass

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean {
        return other is s_2 && e() == other.e()
    }

    override fun hashCode(): Int = e().hashCode()

    override fun toString(): String {
        return (e().toString() + " (Kotlin reflection is not available)")
    }
}
