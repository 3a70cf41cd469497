/*
 * Presenter contract that adds one action: sending the typed feedback text.
 */
package app.feedback

import base.Presenter

interface FeedbackPresenter : Presenter {
    fun sendFeedback(text: String)
}
