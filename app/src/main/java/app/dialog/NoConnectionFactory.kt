/*
 * Builds a NoConnectionDialogFragment with the command, possibly null, stored under EXTRA_COMMAND
 * in its arguments.
 */
package app.dialog

import android.os.Bundle
import base.BaseItem

fun newNoConnectionDialog(command: BaseItem?) =
        NoConnectionDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(NoConnectionDialogFragment.EXTRA_COMMAND, command)
            }
        }
