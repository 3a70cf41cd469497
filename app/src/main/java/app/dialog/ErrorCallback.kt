/*
 * Host callbacks for the general error dialog, chosen by whether a command exists.
 */
package app.dialog

import base.BaseItem

interface ErrorCallback {
    fun onCommand(command: BaseItem)
    fun onNoCommand()
}
