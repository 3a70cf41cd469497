// Uses internal members of kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.internal.callUndeliveredElement

/**
 * Send entry that also hands its element to onUndeliveredElement, run with the continuation's
 * context, when the entry is removed.
 */
class SendElementWithHandler<E>(
    element: E,
    continuation: CancellableContinuation<Unit>,
    @JvmField val onUndeliveredElement: (E) -> Unit
) : SendElement<E>(element, continuation) {
    override fun callUndeliveredElement() = onUndeliveredElement.callUndeliveredElement(getElement(), continuation.context)

    /**
     * The handler runs only when super.remove() returns true, so a removal that fails does not
     * report the element.
     */
    override fun remove(): Boolean {
        if (!super.remove()) return false
        callUndeliveredElement()
        return true
    }
}
