package kotlin.jvm.internal

/**
 * A callable that also reports how many parameters it takes.
 */
public interface i<R> : w6.c_2<R> {
    /**
     * The number of parameters of this function or lambda.
     */
    public val arity: Int
}
