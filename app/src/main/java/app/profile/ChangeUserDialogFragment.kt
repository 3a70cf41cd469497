/*
 * Confirmation dialog for changing the user: OK hands the choice to the parent ProfileFragment,
 * and Cancel only closes the dialog.
 */
package app.profile

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.nat.ektb4.R

class ChangeUserDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setMessage(R.string.profile_change_dialog_title)
            .setPositiveButton(R.string.ok) { _, _ ->
                val parent = parentFragment
                // The parent is a ProfileFragment only when the dialog was shown through that
                // fragment's childFragmentManager; otherwise OK just closes.
                if (parent is ProfileFragment) {
                    parent.onChangeUserConfirmed()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> /* only closes the dialog */ }
            .create()
    }
}
