/*
 * Lists the screen operations the presenter calls. Both input methods default to an empty field.
 */
package app.authorization.ui

import base.BaseItem
import mvp.BaseView
import com.galbero.natbase.data.entity.UserInfo

interface AuthorizationView : BaseView {
    fun showEmailInput(input: String? = null)
    fun showCodeInput(input: String? = null)
    fun showError(message: String)
    fun showMessage(message: String)
    fun navigateAfterAuth(user: UserInfo, command: BaseItem?)
}
