/*
 * Actions the profile screen sends to its presenter: push setting, purchase restore and
 * subscription purchase.
 */
package app.profile

import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem
import base.Presenter

interface ProfilePresenter : Presenter {

    fun setPushEnabled(enabled: Boolean)

    fun restorePurchases()

    fun purchaseSubscription(service: ServiceItem, skuDetails: SkuDetails)
}
