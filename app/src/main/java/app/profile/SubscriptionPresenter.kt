/*
 * Drives a subscription screen by loading the user, then the service list and descriptions for
 * non-vip users, then asking the billing client for subscription SKU details, and renders only
 * once all three are held. Nullable fields hold the state and double as "loaded" flags, so the
 * order user → services → SKU details matters, and each stage starts the next. Purchases come back
 * through the billing client's listener, which uses pendingItem to know which service was bought.
 * The purchase is then reported to the repository, and the refreshed service list is rendered.
 */
package app.profile

import app.core.getCookieStore
import app.core.getPageCache
import app.core.getPrimaryCache
import app.core.getSessionStore
import app.core.getSettingsStore
import app.base.BasePresenter
import app.rx.observers.CallbackCompletableObserver
import app.rx.observers.ConsumerSingleObserver
import subscription.SubscriptionItem
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.entity.isStatusOn
import com.galbero.natbase.data.entity.isStatusSuspend
import com.galbero.natbase.service.BackgroundJobService
import io.reactivex.Completable
import io.reactivex.Single
import ru.nat.ektb4.R

class SubscriptionPresenter(
    private val view: SubscriptionView
) : BasePresenter(), ProfilePresenter {

    private val mediaRepository = getPrimaryCache()
    private val profileRepository = getSessionStore()
    private val preferenceRepository = getCookieStore()
    private val obretroRepository = getPageCache()
    private val serviceRepository = getSettingsStore()

    /**
     * Each of these stays null until its load finishes, and the null checks on them decide which
     * stage runs next.
     */
    private var userInfo: UserInfo? = null
    private var services: List<ServiceItem>? = null
    private var descriptions: List<Description>? = null
    private var skuDetails: List<SkuDetails>? = null
    /**
     * Service whose billing flow was last launched; onPurchaseResult reads it and clears it, and a
     * result arriving with no pending item is ignored.
     */
    private var pendingItem: ServiceItem? = null

    /**
     * Every purchase update from the billing library reaches onPurchaseResult through this
     * listener.
     */
    private val billingClient = BillingClient.newBuilder(App.instance!!)
        .enablePendingPurchases()
        .setListener { billingResult, purchases -> onPurchaseResult(billingResult, purchases) }
        .build()

    override fun onViewAttached() {
        super.onViewAttached()

        // On re-attach only cached data is replayed; the service list itself is reloaded by
        // onResume.
        if (hasUserInfo()) {
            runOnView { view.showUserInfo(userInfo!!) }
            runOnView { displayPushPreference() }
        }

        if (isServicesLoaded()) {
            val title = descriptions?.find { it.name == "SubscriptionTitle" }?.value
            view.showSubscriptionTitle(title)
        }
    }

    override fun onResume() {
        super.onResume()

        if (!hasUserInfo()) {
            //refresh user info and everything that depends on it
            observeUser()
        }
        else {
            // With a user already cached, only services are reloaded.
            observeServices()
        }
    }

    override fun purchaseSubscription(service: ServiceItem, skuDetails: SkuDetails) {
        // A service with hasIndent set skips billing, and the view is told it is already
        // subscribed.
        if (service.hasIndent) {
            view.showAlreadySubscribed(skuDetails)
        } else {
            launchBilling(service, skuDetails)
        }
    }

    /**
     * Logs out and then clears auth data before resetting the account in the view; a failure in
     * either step shows the common error message.
     */
    override fun restorePurchases() {
        subscribeCompletable(
            profileRepository.logout()
                .andThen(obretroRepository.clearAuthData()),
            CallbackCompletableObserver({ view.resetAccount() }, { showError() })
        )
    }

    override fun setPushEnabled(enabled: Boolean) {
        runOnView {
            // The preference write runs as a Completable so it goes through the presenter's
            // subscription, and the push token is refreshed only after the write completes.
            subscribeCompletable(
                Completable.fromAction { preferenceRepository.setRememberMe(enabled) },
                CallbackCompletableObserver({ BackgroundJobService.startRefreshPushToken(true) })
            )
        }
    }

    private fun observeUser() {
        subscribeSingle(loadUserInfo(), ConsumerSingleObserver(::onUserLoaded))
    }

    private fun loadUserInfo(): Single<UserInfo> {
        return profileRepository.getUserInfo()
            .map { optional -> optional.get() }
    }

    private fun hasUserInfo(): Boolean {
        return userInfo != null
    }

    private fun onUserLoaded(userInfo: UserInfo) {
        this.userInfo = userInfo
        view.showUserInfo(userInfo)

        //services depend on user info (vip),
        //load services AFTER user
        observeServices()

        displayPushPreference()
    }

    private fun displayPushPreference() {
        subscribeSingle(
            Single.just(preferenceRepository)
                .map { repo -> repo.isDeviceRegistered() },
            ConsumerSingleObserver(view::setupPushSetting)
        )
    }

    private fun observeServices() {
        subscribeSingle(loadServices(), ConsumerSingleObserver(::onServicesLoaded))
    }

    private fun loadServices(): Single<Pair<List<ServiceItem>, List<Description>>> {
        //call only after user info is loaded
        return if (userInfo?.vip == false) {
            Single.zip(
                //force refresh until sku details are loaded
                profileRepository.getServices(!serviceDetailsLoaded),
                mediaRepository.getDescriptions(),
                { services, descriptions -> Pair(services, descriptions) }
            )
        } else {
            Single.just(Pair(emptyList(), emptyList()))
        }
    }

    private fun isServicesLoaded(): Boolean {
        return hasUserInfo() && services != null
    }

    /**
     * True only when the user, services and skuDetails are all non-null. skuDetails is never
     * cleared once set, so later loads reuse the first SKU list and skip billing queries.
     */
    private val serviceDetailsLoaded: Boolean
        get() = isServicesLoaded() && skuDetails != null

    private fun onServicesLoaded(serviceList: Pair<List<ServiceItem>, List<Description>>) {
        // Kept as a fresh copy of the loaded list.
        services = serviceList.first.toMutableList()
        descriptions = serviceList.second
        renderServices(serviceList.first)
    }

    /**
     * Replaces the service list with the one fetched after a purchase and keeps the descriptions
     * already held; descriptions!! relies on services having been loaded before any purchase.
     */
    private fun onSuccessFullyBuy(items: List<ServiceItem>) {
        onServicesLoaded(Pair(items, descriptions!!))
    }

    /**
     * When SKU details are known, the view is rendered directly. Otherwise the billing client is
     * connected first if needed and details are queried, and the query callback renders.
     */
    private fun renderServices(items: List<ServiceItem>) {
        if (serviceDetailsLoaded) {
            updateView()
        } else {
            if (!billingClient.isReady) {
                connectBilling {
                    querySkuDetails(items)
                }
            } else {
                querySkuDetails(items)
            }
        }
    }

    private fun querySkuDetails(items: List<ServiceItem>) {
        val skuList = items.map { it.product.productId }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType("subs")
        // The result code is ignored. A null list leaves skuDetails null, so updateView shows
        // nothing and the next renderServices queries again.
        billingClient.querySkuDetailsAsync(params.build()) { _, skuDetailsList -> skuDetails = skuDetailsList; updateView()}
    }

    private fun updateView() {
        if (serviceDetailsLoaded) {
            // Services are matched to SKU details by product id, and a service with no SKU entry
            // is dropped. For example, services A and B with an SKU only for A give one
            // SubscriptionItem.
            val servicesWithSkuDetails = services!!
                .map { service -> Pair(service, skuDetails!!.find { it.sku == service.product.productId }) }
                .mapNotNull { (service, skuDetails) -> if (skuDetails != null) SubscriptionItem(service, skuDetails) else null }

            // The second showServices argument is true when any service is on or any is suspended,
            // and false when all are off with none suspended. Any suspended service also switches
            // the note from SubscriptionNote to SuspendNote.
            val isInactive = services!!.none { it.isStatusOn() }
            val isSuspended = services!!.any { it.isStatusSuspend() }

            view.showSubscriptionTitle(descriptions?.find { it.name == "SubscriptionTitle" }?.value)
            view.showServices(
                    servicesWithSkuDetails,
                    !isInactive || isSuspended,
                    descriptions?.find { it.name == if (isSuspended) "SuspendNote" else "SubscriptionNote" }?.value
            )
        }
    }

    private fun launchBilling(service: ServiceItem, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        //launch flow only if connected, retry flow after connection otherwise
        pendingItem = service
        if (!billingClient.isReady) {
            connectBilling {
                view.launchBillingFlow(billingClient, params);
            }
        } else {
            view.launchBillingFlow(billingClient, params)
        }
    }

    /**
     * Each call registers a new BillingCallback, and the action runs only on an OK setup result,
     * so a failed connection drops it.
     */
    private fun connectBilling(onConnectedRunnable: () -> Unit) {
        billingClient.startConnection(BillingCallback(onConnectedRunnable))
    }

    private fun onPurchaseResult(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Cleared before any check so a later update cannot be credited to the same service again.
        val service = pendingItem
        pendingItem = null
        if (service == null) return

        // On OK, each purchase in the list is reported against the pending service.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach {
                purchase -> runOnView { buyService(service, purchase) }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            runOnView {
                val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                result
                    .purchasesList
                    ?.find { it.sku == service.product.productId }
                    ?.let { purchase ->
                        buyService(service, purchase)
                    }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //not an error
        } else {
            showErrorIf(false)
        }
    }

    /**
     * After the repository records the purchase, the service list is refetched with a forced
     * refresh and rendered; a failure in either step shows the common error.
     */
    private fun buyService(service: ServiceItem, purchase: Purchase) {
        subscribeSingle(
            profileRepository
                .buyService(service, purchase.purchaseToken, purchase.packageName, purchase.sku)
                .flatMap { profileRepository.getServices(true) },
            ConsumerSingleObserver(::onSuccessFullyBuy, { showErrorIf() })
        )
    }

    private fun showErrorIf(isError: Boolean = true) {
        if (isError) {
            showError()
        }
    }

    private fun showError() {
        view.showMessage(serviceRepository.getString(R.string.error_common_hint))
    }

    /**
     * Disconnects are ignored, so reconnection happens only when a later call finds the client not
     * ready.
     */
    private class BillingCallback(private val onConnectedRunnable: () -> Unit): BillingClientStateListener {
        override fun onBillingServiceDisconnected() {

        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                onConnectedRunnable()
            }
        }
    }
}
