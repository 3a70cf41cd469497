/*
 * Drives the email-then-code sign-in flow for AuthorizationView. It tracks the typed text, the
 * submitted email and whether a code has been sent. Depending on that mode, submitInput either
 * requests a code for the email or signs in with the email and code. Code requests and sign-in run
 * as AccountRepository singles through subscribeSingle, with the loading view shown around them.
 * Code mode only becomes true after a successful code request, and the email is stored before that
 * request, so code-mode paths can rely on the email being set.
 */
package app.authorization.ui

import android.util.Patterns
import base.BaseItem
import app.data.AccountRepository
import app.data.ResourceProvider
import app.core.getAccountRepository
import app.core.getResourceProvider
import app.base.BasePresenter
import app.rx.observers.ConsumerSingleObserver
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import ru.nat.ektb4.R

class AuthorizationPresenterImpl(private val view: AuthorizationView, private val startCommand: BaseItem?) :
    BasePresenter(), AuthorizationPresenter {

    private val authService: AccountRepository = getAccountRepository()
    private val stringProvider: ResourceProvider = getResourceProvider()

    /**
     * Set in submitInput before requestCode runs. codeMode only turns true in that request's
     * callback, so code-mode paths find this field non-null.
     */
    private var email: String? = null
    // True once a code has been sent and the user is entering it.
    private var codeMode = false
    /**
     * Mirrors the input field. onInputChanged keeps it current, and restoreView reuses it to
     * refill the form.
     */
    private var inputText: String? = null

    override fun onResume() {
        super.onResume()
        // True only before any text has been reported and outside code mode, so the email form is
        // shown on a fresh start but not over input the user already typed.
        if (isInputEmpty()) {
            view.showEmailInput()
        }
    }

    override fun handleBack(): Boolean =
        if (codeMode) {
            cancelCodeEntry()
            false
        } else {
            true
        }

    override fun onInputChanged(text: String?) {
        inputText = text
    }

    override fun submitInput() {
        if (codeMode) {
            // A code only has to be non-blank here. Its length is capped by the fragment's input
            // filter.
            if (isCodeValid(inputText)) {
                signIn(email!!, inputText!!)
            } else {
                view.showError(stringProvider.getString(R.string.authorization_alert_invalid_code))
            }
        } else {
            if (isValidEmail(inputText)) {
                email = inputText
                requestCode(inputText!!)
            } else {
                view.showError(stringProvider.getString(R.string.authorization_alert_input_correct_email))
            }
        }
    }

    override fun resendCode() {
        if (codeMode) {
            sendCodeAgain(email!!)
        }
    }

    override fun cancelCodeEntry() {
        if (codeMode) {
            codeMode = false
            view.showEmailInput()
        }
    }

    private fun isInputEmpty() = inputText == null && !codeMode

    private fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    private fun requestCode(email: String) {
        view.showLoading()
        subscribeSingle(
            authService.requestLoginCode(email),
            ConsumerSingleObserver({
                view.hideLoading()
                // result must be non-null whenever success is true, or the !! throws inside the
                // callback. Only a positive result switches to code mode, while
                // showSendCodeSuccessOrError shows a message in every case.
                if (it.success && it.result!!) {
                    codeMode = true
                    view.showCodeInput()
                    // Cleared after showCodeInput so that the email text left in this field is not
                    // treated as the code.
                    inputText = ""
                }
                showSendCodeSuccessOrError(it)
            }, {
                view.hideLoading()
                showSendCodeError()
            })
        )
    }

    /**
     * Resends the code without showing the loading view and without changing mode.
     */
    private fun sendCodeAgain(email: String) =
        subscribeSingle(
            authService.requestLoginCode(email),
            ConsumerSingleObserver(
                { showSendCodeSuccessOrError(it) },
                { showSendCodeError() }
            )
        )

    private fun showSendCodeSuccessOrError(response: AppResponse<Boolean>) {
        if (response.success && response.result!!) {
            view.showMessage(stringProvider.getString(R.string.authorization_message_code_sent))
        } else if (response.statusCode == 403) {
            view.showError(stringProvider.getString(R.string.authorization_alert_code_limit))
        } else {
            showSendCodeError()
        }
    }

    private fun showSendCodeError() =
        view.showError(stringProvider.getString(R.string.authorization_alert_send_code_error))

    private fun showSignInError() =
        view.showError(stringProvider.getString(R.string.authorization_alert_error_code))

    private fun signIn(email: String, code: String) {
        view.showLoading()
        subscribeSingle(
            authService.loginWithCredentials(email, code),
            ConsumerSingleObserver({
                view.hideLoading()
                notifyAuthorized(it)
            }, {
                view.hideLoading()
                showSignInError()
            })
        )
    }

    private fun notifyAuthorized(user: UserInfo) {
        view.navigateAfterAuth(user, startCommand)
    }

    /**
     * Only null or blank input is rejected, so a code such as "12" passes and is sent to the
     * server.
     */
    private fun isCodeValid(code: String?): Boolean = !code.isNullOrBlank()

    override fun restoreView() {
        super.restoreView()
        // Rebuilds whichever step is current and refills the field with the last reported text.
        runWithView {
            if (codeMode) {
                view.showCodeInput(inputText)
            } else {
                view.showEmailInput(inputText)
            }
        }
    }
}
