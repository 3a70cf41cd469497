package fragments

import base.BaseItem
import com.galbero.natbase.data.entity.ServiceItem

/**
 * A full-screen fragment of MainActivity that takes the result of sign-in or purchase: the chosen
 * service, then the command that was waiting for it.
 */
interface CommandFragment {
    fun getScreenName(): String

    fun handleCommand(command: BaseItem)

    fun selectService(service: ServiceItem)

    /**
     * False when the fragment has consumed the back press.
     */
    fun handleBackPressed(): Boolean
}
