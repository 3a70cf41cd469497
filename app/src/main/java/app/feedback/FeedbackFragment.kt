/*
 * Shows the feedback form. It binds the sender line, the text input, the send button and the
 * progress indicator, and passes sends to the presenter it creates. The presenter calls back
 * through the FeedbackView methods to fill in the sender, switch between loading and input, and
 * report results. The lateinit views exist only after onViewCreated, so no callback may arrive
 * before then.
 */
package app.feedback

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import com.galbero.natbase.data.entity.UserInfo
import ru.nat.ektb4.R
import base.KeyboardUtils

class FeedbackFragment : BaseFragment<FeedbackPresenter>(), FeedbackView {
    private lateinit var inputRoot: View
    private lateinit var fromView: TextView
    private lateinit var inputView: EditText
    private lateinit var loadingView: View

    /**
     * Builds "hint name" and tints only the first hintLength characters with the secondary color.
     * For example, a 5-character hint gets a span over 0..5, and the name keeps the default color.
     * The context!! call throws if the fragment is detached.
     */
    private fun buildFromHint(info: UserInfo): CharSequence {
        val hint = getString(R.string.feedback_from_hint)
        val hintLength = hint.length
        val hintText = "$hint ${info.userName}"
        return SpannableString(hintText).apply {
            val color = ContextCompat.getColor(context!!, R.color.text_common_secondary)
            setSpan(
                ForegroundColorSpan(color),
                /* start = */ 0,
                /* end = */ hintLength,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun initViews(view: View) {
        setupLayout()
        view.findViewById<View>(R.id.feedback_root)
        inputRoot = view.findViewById(R.id.root_input_container)
        fromView = view.findViewById(R.id.from)
        inputView = view.findViewById(R.id.input)
        view.findViewById<View>(R.id.send).setOnClickListener(::onSendClicked)
        loadingView = view.findViewById(R.id.pb_loading_indicator)
        // Focus is posted to happen 100 ms later. focusInput shows the keyboard whether or not
        // requestFocus succeeds.
        inputView.postDelayed(::focusInput, 100)
    }

    private fun onSendClicked(view: View) {
        presenter?.sendFeedback(inputView.text.toString())
    }

    private fun focusInput() {
        inputView.requestFocus().also {
            KeyboardUtils.showKeyboard(inputView)
        }
    }

    override fun createPresenter(): FeedbackPresenter {
        return FeedbackPresenterImpl(this)
    }

    override fun showUser(user: UserInfo) {
        fromView.text = buildFromHint(user)
    }

    override fun showError(text: String) {
        showErrorMessage(text)
    }

    /**
     * Confirms the send with a snackbar, then pops this fragment off the back stack at once. Each
     * step is skipped without error if the activity or the fragment manager is null.
     */
    override fun showSuccess() {
        baseActivity?.showSnackbar(getString(R.string.feedback_message_sent))
        fragmentManager?.popBackStackImmediate()
    }

    override fun showFailure() {
        showErrorMessage(getString(R.string.error_common_hint))
    }

    /**
     * Loading hides the whole input block. hideLoading reverses both changes, while showInput only
     * reveals the block and leaves the indicator as it is.
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        inputRoot.visibility = View.GONE
    }

    override fun showInput() {
        inputRoot.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        inputRoot.visibility = View.VISIBLE
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(this)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    companion object {
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }
}
