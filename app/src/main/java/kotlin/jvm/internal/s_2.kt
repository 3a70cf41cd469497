package kotlin.jvm.internal

/**
 * Equality and hash use only the Java class; the module name is not kept, so instances differing
 * only in it compare equal.
 */
class s_2(override val jClass: Class<*>, moduleName: String) : d_2 {

    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean {
        return other is s_2 && jClass == other.jClass
    }

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String {
        return (jClass.toString() + " (Kotlin reflection is not available)")
    }
}
