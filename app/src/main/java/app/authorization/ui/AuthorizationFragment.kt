/*
 * Shows a two-step sign-in form in one set of views: first an email field, then a code field,
 * switching between them when the presenter calls showEmailInput or showCodeInput. The fragment
 * keeps no sign-in state of its own. It forwards every text change, editor Done action and button
 * click to AuthorizationPresenterImpl, which decides what to show next. The start command given to
 * create is stored in the arguments, read back in createPresenter and passed unchanged to
 * navigateAfterAuth after sign-in. Views are bound in onViewCreated, so the show methods must not
 * run before then.
 */
package app.authorization.ui

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import base.BaseItem
import app.base.BaseFragment
import base.hideKeyboard
import app.snackbar.showNormalSnackbar
import app.snackbar.showSnackbar
import base.KeyboardUtils.showKeyboard
import com.galbero.natbase.data.entity.UserInfo
import player.controls.BaseDialogActivity
import ru.nat.ektb4.R

class AuthorizationFragment : BaseFragment<AuthorizationPresenter>(), AuthorizationView {

    /**
     * Bound in bindViews. These lateinit views throw if a show method touches them before
     * onViewCreated has run.
     */
    private lateinit var rootView: View
    private lateinit var subLabelView: TextView
    private lateinit var inputIconView: ImageView
    private lateinit var inputView: EditText
    private lateinit var clearInputButton: View
    private lateinit var actionButton: TextView
    private lateinit var subActionButton: View
    private lateinit var resetButton: View
    /**
     * Unlike the other views this one is nullable, so showLoading and hideLoading do nothing until
     * it is bound.
     */
    private var loadingView: View? = null

    companion object FACTORY {
        fun create(data: BaseItem?): AuthorizationFragment {
            val fragment = AuthorizationFragment()
            val args = Bundle()
            // The key must match the one read in createPresenter. A null item is stored, and read
            // back, as null.
            args.putParcelable("EXTRA_COMMAND", data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getScreenName() = ""

    /**
     * The presenter returns false after leaving code entry and true otherwise. With no presenter
     * the result is true.
     */
    override fun handleBackPressed(): Boolean =
        presenter?.handleBack() ?: true

    override fun createPresenter(): AuthorizationPresenter? {
        val command = arguments?.getParcelable<BaseItem>("EXTRA_COMMAND")
        presenter = AuthorizationPresenterImpl(this, command)
        return presenter
    }

    override fun showCodeInput(input: String?) {
        subLabelView.text = getString(R.string.authorization_sublabel_input_code)
        inputIconView.setImageResource(R.drawable.ic_lock)
        inputView.setText(input)
        inputView.hint = getString(R.string.authorization_input_hint_code)
        // Caps typed input at six characters and switches to a numeric keyboard. showEmailInput
        // clears the filter array again, so the email step has no length limit.
        inputView.filters = arrayOf(InputFilter.LengthFilter(6))
        inputView.inputType = InputType.TYPE_CLASS_NUMBER
        // In code mode the clear button is hidden and the resend and back-to-email buttons are
        // shown. showEmailInput reverses all three.
        clearInputButton.visibility = View.GONE
        actionButton.text = getString(R.string.authorization_button_enter)
        subActionButton.visibility = View.VISIBLE
        resetButton.visibility = View.VISIBLE

        // Posted to the input view's queue with a 100 ms delay, so focus and the keyboard are
        // requested after this call returns rather than during it.
        inputView.postDelayed({
            requestInputFocusWithKeyboard()
        }, 100)
    }

    override fun navigateAfterAuth(user: UserInfo, command: BaseItem?) {
        // Only a host that is a BaseDialogActivity is told. The user object is not used; only the
        // start command is passed on.
        if (activity is BaseDialogActivity) {
            (activity as BaseDialogActivity).onSearchResult(command)
        }
    }

    override fun showError(message: String) {
        // Skipped when no base activity is attached. showMessage differs only in the snackbar
        // style it uses.
        getBaseActivity()?.let { showSnackbar(it, rootView, message) }
    }

    override fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    override fun showLoading() {
        loadingView?.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        getBaseActivity()?.let { showNormalSnackbar(it, rootView, message) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_authorization, container, false)
    }

    override fun onPause() {
        // The keyboard is hidden on every pause, before the superclass handles the pause.
        hideKeyboard()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        setupActionBar()
        toolbarTitle = getString(R.string.authorization_label)
        rootView = view.findViewById(R.id.authorization_root)
        subLabelView = view.findViewById(R.id.sublabel)
        inputIconView = view.findViewById(R.id.input_icon)
        inputView = view.findViewById(R.id.input)
        // The watcher pushes every text change to the presenter, which is how the presenter knows
        // the current input when the user submits.
        inputView.addTextChangedListener(InputWatcher())
        inputView.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
        clearInputButton = view.findViewById(R.id.input_clear)
        clearInputButton.setOnClickListener { onClearClicked(it) }
        actionButton = view.findViewById(R.id.action_button)
        actionButton.setOnClickListener { onActionClicked(it) }
        subActionButton = view.findViewById(R.id.subaction_button)
        subActionButton.setOnClickListener { onSubActionClicked(it) }
        resetButton = view.findViewById(R.id.restart_button)
        resetButton.setOnClickListener { onResetClicked(it) }
        loadingView = view.findViewById(R.id.loading_root)

        inputView.postDelayed({
            requestInputFocus()
        }, 100)
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Done hides the keyboard and submits, returning true to consume the action. Any other
        // action returns false and falls through to default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                hideKeyboard()
                presenter?.submitInput()
                return true
            }
        }
        return false
    }

    private fun onClearClicked(v: View) {
        // Setting null empties the field, and the watcher then reports the empty text to the
        // presenter.
        inputView.setText(null)
    }

    private fun onActionClicked(v: View) {
        presenter?.submitInput()
    }

    private fun onSubActionClicked(v: View) {
        presenter?.resendCode()
    }

    private fun onResetClicked(v: View) {
        presenter?.cancelCodeEntry()
    }

    override fun showEmailInput(input: String?) {
        subLabelView.text = getString(R.string.authorization_sublabel_input_email)
        inputIconView.setImageResource(R.drawable.ic_email)
        inputView.setText(input)
        inputView.hint = getString(R.string.authorization_input_hint_email)
        // An empty filter array removes the six-character limit left by showCodeInput.
        inputView.filters = arrayOf()
        inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        clearInputButton.visibility = View.VISIBLE
        actionButton.text = getString(R.string.authorization_button_send_code)
        subActionButton.visibility = View.GONE
        resetButton.visibility = View.GONE
    }

    private fun requestInputFocus() {
        inputView.requestFocus()
        showKeyboard(inputView)
    }

    private fun requestInputFocusWithKeyboard() {
        inputView.requestFocus()
        showKeyboard(inputView)
    }

    /**
     * Only onTextChanged does work; the other two callbacks are empty.
     */
    inner class InputWatcher : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter?.onInputChanged(s.toString())
        }
    }
}
