/*
 * A holder backed by a nullable value, where presence simply means value != null. Wrapping null,
 * none() and empty() therefore all give the same absent Option. All four factories call the one
 * constructor.
 */
package app.core

/**
 * A value that may be absent. Also named Maybe and Optional (see the aliases below).
 */
class Option<T>(val value: T?) {

    val isPresent: Boolean
        get() = value != null

    /**
     * The value; throws NoSuchElementException when absent.
     */
    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        @JvmStatic
        fun <T> of(value: T?): Option<T> = Option(value)

        @JvmStatic
        fun <T> fromNullable(value: T?): Option<T> = Option(value)

        @JvmStatic
        fun <T> none(): Option<T> = Option(null)

        @JvmStatic
        fun <T> empty(): Option<T> = Option(null)
    }
}

typealias Maybe<T> = Option<T>

typealias Optional<T> = Option<T>
