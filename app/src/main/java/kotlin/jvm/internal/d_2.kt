package kotlin.jvm.internal

/**
 * A container type that can hand back the Java class it is built on.
 */
interface d_2 : kotlin.reflect.KDeclarationContainer {
    /**
     * The Java [Class] this container is based on.
     */
    fun e(): Class<*>
}
