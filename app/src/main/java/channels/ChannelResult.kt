/*
 * Keeps either an element or a Closed marker in one inline field, so callers check isClosed before
 * reading getOrThrow or closeCause.
 */
package channels

@JvmInline
value class ChannelResult<out T> @PublishedApi internal constructor(
    private val value: Any?
) {

    fun isClosed(): Boolean = value is Closed

    /**
     * Throws IllegalStateException unless the result is closed; a closed result may still carry a
     * null cause.
     */
    val closeCause: Throwable?
        get() {
            if (value !is Closed) error("Channel was not closed")
            return value.cause
        }

    fun getOrThrow(): T {
        if (value is Closed) error("Channel was closed")
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun toString(): String =
        when (value) {
            is Closed -> value.toString()
            else -> "Value($value)"
        }

    class Closed(@JvmField val cause: Throwable?) {
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        override fun hashCode(): Int = cause?.hashCode() ?: 0
        override fun toString(): String = "Closed($cause)"
    }

    companion object
}
