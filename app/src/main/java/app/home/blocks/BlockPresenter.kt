/*
 * Presenter side of the block screen: it receives the screen and deep link at creation, then item
 * and refresh events from the view.
 */
package app.home.blocks

import base.Presenter
import com.galbero.natbase.data.entity.Screen

interface BlockPresenter : Presenter {
    fun setScreen(screen: Screen)

    fun setPendingDeepLink(deeplink: String?)

    fun onItemLoad(holder: BlockItem)

    fun onItemClick(holder: BlockItem)

    fun onItemSelected(holder: BlockItem)

    fun onRefresh()
}
