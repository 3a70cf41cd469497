/*
 * Sending side of a channel: suspending and non-suspending sends, closing, and close
 * notifications.
 */
package channels

interface SendChannel<in E> {

    val isFull: Boolean

    val isClosedForSend: Boolean

    val onSend: kotlinx.coroutines.selects.SelectClause2<E, SendChannel<E>>

    fun invokeOnClose(handler: (Throwable?) -> Unit)

    suspend fun send(element: E)
    fun offer(element: E): Boolean
    fun close(cause: Throwable? = null): Boolean

}
