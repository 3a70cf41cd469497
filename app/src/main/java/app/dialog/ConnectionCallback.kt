/*
 * Host callbacks for the no-connection dialog: retry a possibly-null command, or cancel.
 */
package app.dialog

import base.BaseItem

interface ConnectionCallback {
    fun onRetryWithCommand(command: BaseItem?)
    fun onCancel()
}
