/*
 * Callbacks the subscription presenter uses to render the user, services, notes and push state, to
 * show messages or reset the account, and to start the billing flow, which launchBillingFlow needs
 * an Activity for.
 */
package app.profile

import subscription.SubscriptionItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.galbero.natbase.data.entity.UserInfo

interface SubscriptionView {
    fun showServices(services: List<SubscriptionItem>, hasUnsubscribe: Boolean, withNote: String?)
    fun showUserInfo(user: UserInfo)
    fun showSubscriptionTitle(title: String?)
    fun showAlreadySubscribed(skuDetails: SkuDetails)
    fun setupPushSetting(isEnabled: Boolean)
    fun resetAccount()
    fun showMessage(message: String)
    fun launchBillingFlow(billingClient: BillingClient, params: BillingFlowParams)

}
