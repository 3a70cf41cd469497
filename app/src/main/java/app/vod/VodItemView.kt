/*
 * Declares the callbacks a vod item screen needs: the item with its countries, genres and
 * category, opening the player, and sign-in or purchase prompts that carry the pending command.
 */
package app.vod

import com.galbero.nat.obretro.data.entity.ObretroCategory
import com.galbero.nat.obretro.data.entity.ObretroGenre
import com.galbero.nat.obretro.data.entity.ObretroVideoCountryFilter
import com.galbero.nat.obretro.data.entity.ObretroVodItem
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import base.BaseItem
import mvp.BaseView

/**
 * The payment flow starts with showPaymentLoading. It ends with showPurchased or
 * showPurchaseRequired, each followed by hideProgress.
 */
interface VodItemView : BaseView {

    fun showItem(item: ObretroVodItem)

    /**
     * Countries and genres default to null, but showCategory has no default.
     */
    fun showCountries(item: ObretroVodItem, countries: List<ObretroVideoCountryFilter>? = null)

    fun showGenres(item: ObretroVodItem, genres: List<ObretroGenre>? = null)

    fun showCategory(item: ObretroVodItem, category: ObretroCategory?)

    fun openPlayer(info: ObretroVodItemInfo)

    /**
     * When an OpenPlayerCommand is later passed to the presenter's executeCommand, payment is read
     * again before the player opens.
     */
    fun requestAuthorization(command: BaseItem)

    fun requestPurchase(command: BaseItem)

    fun showPaymentLoading()

    fun showPurchased()

    fun showPurchaseRequired()

    override fun hideProgress()
}
