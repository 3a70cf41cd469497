/*
 * Shows a no-connection view that switches a ViewAnimator between an idle child and a connecting
 * child, with one button whose meaning follows that state. The state lives in the button's tag. A
 * click in the idle state with a command switches to connecting and asks the host
 * ConnectionCallback to retry, while every other click cancels. The command is read from the
 * arguments in onCreate, and each view starts idle.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ViewAnimator
import base.Presenter
import base.BaseItem
import app.ui.util.ViewUtils
import ru.nat.ektb4.R

class NoConnectionDialogFragment : BasePresenterFragment<Presenter>() {
    private lateinit var callback: ConnectionCallback

    private lateinit var progressAnimator: ViewAnimator

    private lateinit var actionButton: Button

    private var command: BaseItem? = null

    private fun onActionClicked() {
        // A non-null tag marks the connecting state
        if (actionButton.tag == null && hasCommand()) {
            showState(true)
            callback.onRetryWithCommand(command)
        } else {
            callback.onCancel()
        }
    }

    private fun setupAnimations() {
        // These fades apply to each later displayedChild switch made in showState.
        progressAnimator.setInAnimation(activity, R.anim.fade_in)
        progressAnimator.setOutAnimation(activity, R.anim.fade_out)
    }

    private fun hasCommand(): Boolean = null != command

    private fun readCommand() {
        command = arguments?.getParcelable(EXTRA_COMMAND)
    }

    private fun actionClick(view: View) {
        onActionClicked()
    }

    private fun showState(connecting: Boolean) {
        if (!isAdded) {
            // Resources are not accessible while the fragment isn't attached
            return
        }
        // The label is cancel while connecting, or whenever there is nothing to retry; only the
        // idle state with a command offers to connect.
        val actionButtonText = getString(when {
            connecting || !hasCommand() -> R.string.button_cancel
            else -> R.string.dialog_no_connection_try_connect
        })
        if (connecting) {
            // If the layout lacks the child id, nothing changes, neither the shown child nor the
            // label nor the tag, so a later click still reads the old state.
            ViewUtils.findChildIndex(progressAnimator, R.id.not_connection_connecting)?.let {
                progressAnimator.displayedChild = it
                actionButton.text = actionButtonText
                actionButton.tag = true
            }
        } else {
            ViewUtils.findChildIndex(progressAnimator, R.id.not_connection_idle)?.let {
                progressAnimator.displayedChild = it
                actionButton.text = actionButtonText
                actionButton.tag = null
            }
        }
    }

    override fun createPresenter(): Presenter? =
                null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement ConnectionCallback, or this cast throws.
        callback = activity!! as ConnectionCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readCommand()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_no_connection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressAnimator = view.findViewById(R.id.not_connection_animator)
        actionButton = view.findViewById(R.id.not_connection_try_again_btn)
        // These views are required to be present in the layout
        val contentContainer: View = view.findViewById(R.id.not_connection_content_container)
        val idleView: View = view.findViewById(R.id.not_connection_idle)
        val connectingView: View = view.findViewById(R.id.not_connection_connecting)

        setupAnimations()
        actionButton.setOnClickListener(::actionClick)

        // Each new view starts in the idle state, with the label chosen by whether a command
        // exists.
        showState(false)
    }

    companion object {
        /**
         * The argument key written by both factories and read by both dialog fragments.
         */
        const val EXTRA_COMMAND = "command"
    }
}
