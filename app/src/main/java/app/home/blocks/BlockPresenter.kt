package app.home.blocks

import base.Presenter as BaseView
import com.galbero.natbase.data.entity.Screen

interface BlockPresenter : BaseView {
    fun setScreen(screen: Screen)

    /**
     * deeplink may be null. This is called from onCreate, before the fragment has views.
     */
    fun loadBlocks(deeplink: String?)

    fun onItemLoad(holder: BlockItem)

    fun onItemClick(holder: BlockItem)

    fun onItemDetached(holder: BlockItem)

    fun onRefresh()
}
