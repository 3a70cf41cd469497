/*
 * Builds a GeneralErrorDialogFragment whose arguments carry the command, null included, under
 * NoConnectionDialogFragment.EXTRA_COMMAND.
 */
package app.dialog

import android.os.Bundle
import base.BaseItem

inline fun newGeneralErrorDialog(command: BaseItem?) =
        GeneralErrorDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(NoConnectionDialogFragment.EXTRA_COMMAND, command)
            }
        }
