package channels

import kotlinx.coroutines.internal.t_2

class SendElementWithHandler<E>(
    element: E,
    continuation: w9.i<Unit>,
    @JvmField val onUndeliveredElement: (E) -> Unit
) : SendElement<E>(element, continuation) {
    override fun callUndeliveredElement() = t_2.b(onUndeliveredElement, getElement(), continuation.context)

    /**
     * The undelivered element goes to onUndeliveredElement only when the superclass call succeeds.
     */
    override fun v(): Boolean {
        if (!super.v()) return false
        callUndeliveredElement()
        return true
    }
}
