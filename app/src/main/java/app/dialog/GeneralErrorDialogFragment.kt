/*
 * Shows an error view whose single button reports back to the host activity, which must implement
 * ErrorCallback. An optional BaseItem command arrives through the arguments under
 * NoConnectionDialogFragment's key. Whether it is present picks the button label and whether a
 * click calls onCommand or onNoCommand. No presenter is created for this view.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import base.Presenter
import base.BaseItem
import app.core.AnalyticsTracker
import ru.nat.ektb4.R

class GeneralErrorDialogFragment : BasePresenterFragment<Presenter>() {
    private var command: BaseItem? = null
    private lateinit var callback: ErrorCallback

    private fun notifyCallback() {
        // Copied into a local so the compiler can smart-cast the mutable property to non-null.
        val command = command
        if (command == null) {
            callback.onNoCommand()
        } else {
            callback.onCommand(command)
        }
    }

    private fun readCommand() {
        arguments?.let {
            // Reads the no-connection dialog's key, matching what newGeneralErrorDialog writes;
            // with no arguments the command stays null.
            command = it.getParcelable(NoConnectionDialogFragment.EXTRA_COMMAND)
        }
    }

    private fun onRetryClick(view: View) {
        notifyCallback()
    }

    override fun createPresenter(): Presenter? =
                null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement ErrorCallback, or this cast throws.
        callback = activity!! as ErrorCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readCommand()
        // onCreate runs again whenever the fragment is recreated, so each recreation reports the
        // event again.
        AnalyticsTracker.trackErrorShown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.dialog_general_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.info_dialog_poster).setImageResource(R.drawable.img_fail)
        view.findViewById<TextView>(R.id.info_dialog_title).setText(R.string.dialog_general_error_title)
        view.findViewById<TextView>(R.id.info_dialog_hint).setText(R.string.dialog_general_error_hint)
        view.findViewById<Button>(R.id.btn_auth_confirm).apply {
            // Example: a null command shows the back label, and a click then calls onNoCommand.
            setText(when (command) {
                null -> R.string.dialog_button_back
                else -> R.string.dialog_try_again
            })
            setOnClickListener(::onRetryClick)
        }
    }
}
