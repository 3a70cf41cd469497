/*
 * Declares the actions AuthorizationFragment forwards from user input to its presenter.
 */
package app.authorization.ui

import base.Presenter

interface AuthorizationPresenter : Presenter {
    fun submitInput()
    fun onInputChanged(text: String?)
    fun resendCode()
    fun cancelCodeEntry()
    fun handleBack(): Boolean
}
