package kotlin.jvm.internal

/**
 * A callable that also reports how many parameters it takes.
 */
public interface i<R> : kotlin.Function<R> {
    /**
     * The number of parameters of this function or lambda.
     */
    public val arity: Int
}
