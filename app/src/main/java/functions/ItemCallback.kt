package functions

/**
 * A function of one item, called as `callback(item)`.
 */
fun interface ItemCallback<in T, out R> {
    operator fun invoke(item: T): R
}
