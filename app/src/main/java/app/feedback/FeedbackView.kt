/*
 * Callbacks the feedback presenter uses to show the user and the send results.
 */
package app.feedback

import com.galbero.natbase.data.entity.UserInfo
import mvp.BaseView

interface FeedbackView: BaseView {
    fun showUser(user: UserInfo)
    fun showError(text: String)
    fun showSuccess()
}
