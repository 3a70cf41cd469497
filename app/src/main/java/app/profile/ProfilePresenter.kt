package app.profile

import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem
import base.Presenter as BaseView

/**
 * Profile screen actions; restorePurchases also follows a confirmed user change.
 */
interface ProfilePresenter : BaseView {

    fun setPushEnabled(enabled: Boolean)

    fun restorePurchases()

    fun purchaseSubscription(service: ServiceItem, skuDetails: SkuDetails)
}
