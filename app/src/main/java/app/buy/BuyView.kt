package app.buy

import base.BaseItem
import mvp.BaseView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.ServiceItem

import subscription.SubscriptionItem

/**
 * View, окна покупки услуги
 */
interface BuyView : BaseView {

    /**
     * Показываем информацию о подписке
     */
    fun showServiceInfo(info: SubscriptionItem, note: String?)

    /**
     * Показываем сообщение об ошибке
     */
    fun showErrorToast()

    /**
     * Запускаем процедуру покупки
     */
    fun launchBillingFlow(client: BillingClient, params: BillingFlowParams)

    /**
     * Opens the store page for managing an existing subscription.
     */
    fun openSubscriptionPage(skuDetails: SkuDetails)
    /**
     * Passes the bought service and the original command on to the host activity.
     */
    fun openServiceDetail(service: ServiceItem, command: BaseItem?)
}
