/*
 * Drives the feedback screen. Each resume loads the user if none is cached yet, and later starts
 * redisplay the cached user. Sending checks the cached user and the text, then submits the app and
 * device info with the text through the account repository. During the send it shows the view's
 * loading state and then reports success or failure.
 */
package app.feedback

import android.os.Build
import app.core.getAccountRepository
import app.core.getResourceProvider
import app.data.AccountRepository
import app.data.ResourceProvider
import app.rx.observers.CallbackCompletableObserver
import app.rx.observers.ConsumerSingleObserver
import app.base.BasePresenter
import com.galbero.natbase.data.entity.UserInfo
import base.BaseItem
import ru.nat.ektb4.R

class FeedbackPresenterImpl(private val view: FeedbackView) : BasePresenter(), FeedbackPresenter {
    private val profileRepository: AccountRepository = getAccountRepository()
    private val resources: ResourceProvider = getResourceProvider()
    private var user: UserInfo? = null

    private val hasUser get() = user != null

    /**
     * Unwraps the repository result with get(). If that throws, or the request fails, the error
     * callback shows the generic failure, and the user stays null.
     */
    private fun loadUser() {
        subscribeSingle(profileRepository.getUserInfo().map<UserInfo> { it.get() },
            ConsumerSingleObserver({
                user = it
                view.showUser(user = it)
            }, {
                view.showFailure()
            }))
    }

    private fun buildAppInfo(): String {
        val version = "2.4.0 (61)"
        // Yields, for example, "2.4.0 (61)" followed by the manufacturer, model, device and OS
        // release, separated by spaces.
        val deviceData = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.DEVICE} ${Build.VERSION.RELEASE}"
        return "$version $deviceData"
    }

    override fun onStart() {
        super.onStart()
        if (hasUser) {
            view.showUser(user = user!!)
        }
    }

    override fun onCommand(command: BaseItem) {
        when (command) {
            is FeedbackCommand -> {
                sendFeedback(text = command.text)
            }
            else -> super.onCommand(command)
        }
    }

    override fun sendFeedback(text: String) {
        // Sends are silently ignored until loadUser has succeeded.
        if (!hasUser)
            return

        if (text.isBlank()) {
            view.showError(resources.getString(R.string.feedback_empty_text))
            return
        }

        // Calling showInput and then showLoading leaves the input hidden and the indicator
        // visible. Both outcomes call hideLoading before reporting, so the input reappears.
        view.showInput()
        view.showLoading()
        subscribeCompletable(profileRepository.sendFeedback(buildAppInfo(), text),
            CallbackCompletableObserver({
                view.hideLoading()
                view.showSuccess()
            }, {
                view.hideLoading()
                view.showFailure()
            }))
    }

    override fun onResume() {
        super.onResume()
        if (!hasUser) {
            loadUser()
        }
    }
}
