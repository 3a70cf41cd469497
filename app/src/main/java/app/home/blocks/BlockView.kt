/*
 * Contract through which the block presenter drives the screen: the block list, loading state,
 * per-item updates, and navigation or contact actions. BlockListFragment implements it by
 * forwarding to its adapter or its host activity.
 */
package app.home.blocks

import app.blocks.IntPair
import base.BaseItem
import com.galbero.natbase.data.entity.Block

interface BlockView {
    fun showBlocks(holders: List<BlockItem>)

    fun showLoading()

    fun hideLoading()

    fun onHolderAttached(holder: BlockItem)

    fun onHolderDetached(holder: BlockItem)

    fun callPhone(phoneNumber: String)

    fun openProfile()

    fun openBlock(block: Block)

    fun openLiveBlock(block: Block)

    fun scrollToPosition(position: Int)

    fun openNewsList(blockData: Block)

    fun openVodList(blockData: Block)

    fun openVodCard(vodId: String)

    fun openLink(link: String)

    fun showAuthorization(item: BaseItem?)

    /**
     * Callers may leave out the payload, in which case Unit is passed to the adapter's payload
     * update.
     */
    fun updateBlock(holder: BlockItem, payload: Any = Unit)

    /**
     * Items were appended to the VOD page of this holder: range is (first index, count).
     */
    fun notifyItemsAdded(holder: BlockItem, range: IntPair)

    fun openNews(newsId: String)

    fun showSurvey(url: String, title: String?)

    fun openWhatsApp(phone: String)

    fun sendEmail(email: String)
}
