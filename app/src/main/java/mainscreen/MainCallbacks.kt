/*
 * Declares the navigation and error calls that a main-screen fragment makes on its host; the
 * nullable BaseItem commands pass through unchanged, as with the StopCommand that
 * MainScreenFragment hands to showNetworkError.
 */
package mainscreen

import base.BaseItem
import com.galbero.natbase.data.entity.Screen

/**
 * What the host of the main screen (MainActivity) offers its fragments: the start screen hands the
 * loaded screen on with showScreen, or reports why it could not be loaded.
 */
interface MainCallbacks {
    fun showMainScreen()

    fun showScreen(screen: Screen)

    fun showBuyDialog(command: BaseItem?)

    fun showAuthorization(command: BaseItem?)

    fun showGeneralError(throwable: Throwable)

    fun showNetworkError(command: BaseItem?)
}
