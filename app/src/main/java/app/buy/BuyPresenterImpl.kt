/*
 * Loads the first account service together with content descriptions, asks Google Play for the SKU
 * details of that service's product id, and renders them through BuyView. The fields service,
 * descriptions and subscriptions hold what has been loaded, and onResume fetches only what is
 * still null. In connect, a service that hasIndent opens the Play subscription page, and any other
 * service starts the billing flow. Purchase results arrive in onPurchaseResult, which registers
 * each purchase with the server, reloads the services and opens the one that hasIndent.
 */
package app.buy

import app.core.getPrimaryCache
import app.core.getSessionStore
import app.data.AccountRepository
import app.data.ContentRepository
import app.rx.observers.ConsumerSingleObserver

import base.BaseItem
import app.base.BasePresenter as PresenterExtensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galbero.natbase.App
import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.ServiceItem

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import subscription.SubscriptionItem

/**
 * Presenter, который отображает информацию об услуге
 * и дает возможность воспользоваться ей
 */
class BuyPresenterImpl(
        private val view: BuyView,
        private val command: BaseItem?
) : PresenterExtensions(), BuyPresenter {

    // region Paid logic

    private val billingClient: BillingClient
    private val mediaRepository: ContentRepository = getPrimaryCache()
    private val profileRepository: AccountRepository = getSessionStore()

    // Загруженная услуга, описания и список подписок
    private var service: ServiceItem? = null
    /**
     * Null until loaded; subscriptions stays null if Play returns no details list, which keeps
     * connect and updateView on the error view.
     */
    private var descriptions: List<Description>? = null
    private var subscriptions: List<SkuDetails>? = null

    init {
        // Purchase updates from this client are routed to onPurchaseResult; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(App.instance!!)
                .enablePendingPurchases()
                .setListener(this::onPurchaseResult)
                .build()
    }

    /**
     * Запускаем покупку подписки
     */
    private fun launchPurchaseFlow(details: SkuDetails) {
        val params: BillingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build()
        // A client that is not ready is connected first, and the flow starts only if setup
        // succeeds; on failure no flow is launched.
        if (!billingClient.isReady) {
            runAfterConnect {
                view.launchBillingFlow(billingClient, params)
            }
        } else {
            view.launchBillingFlow(billingClient, params)
        }
    }

    /**
     *  Выполняем указаное действие после подключения к гуглу
     */
    private fun runAfterConnect(action: () -> Unit) {
        // Starts a new connection on each call; action runs only when setup returns OK, and any
        // other code or a disconnect runs nothing.
        billingClient.startConnection(object : BillingClientStateListener {
            // подключение к гуглу завершено
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    action()
                }
            }

            // связь с гуглом потеряна
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun prepareService(service: ServiceItem) {
        if (hasLoadedSubscription()) {
            updateView()
            return
        }

        if (!billingClient.isReady) {
            runAfterConnect {
                querySubscriptions(service)
            }
        } else {
            querySubscriptions(service)
        }
    }

    private fun hasLoadedSubscription(): Boolean = hasService() && subscriptions != null

    private fun hasService(): Boolean = service != null

    private fun purchaseService(item: ServiceItem, purchase: Purchase) {
        view.showLoading()

        // The token, package and SKU of the Play purchase go to the server, then the services are
        // fetched again so onSuccessFullyBuy sees the new state; any error hides loading and shows
        // the toast.
        val single = profileRepository
                .buyService(item, purchase.purchaseToken, purchase.packageName, purchase.sku)
                .flatMap {
                    profileRepository.getServices(true)
                }

        subscribe(single, ConsumerSingleObserver(
                { onSuccessFullyBuy(it) },
                { hideLoadingAndShowError() }
        ))
    }

    /**
     * Запрашиваем информацию о подписке для услуги
     */
    private fun querySubscriptions(service: ServiceItem) {
        val skuList = listOf(service.product.productId)
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
        // The response code is not checked; a null details list leaves hasLoadedSubscription
        // false, so updateView shows the error view.
        billingClient.querySkuDetailsAsync(params.build()) { _, details ->
            // запомним подпиcки и обновим view
            subscriptions = details
            updateView()
        }
    }

    private fun getServiceSingle(): Single<ServiceItem> {
        return profileRepository.getServices(true).map { it[0] }
    }

    private fun loadServiceAndDescriptions() {
        view.showLoading()
        // zip emits once both sources succeed, so service and descriptions are stored together.
        val single = Single.zip(getServiceSingle(), mediaRepository.getDescriptions(), BiFunction<ServiceItem, List<Description>, Pair<ServiceItem, List<Description>>> { service, descriptions ->
            Pair(service, descriptions)
        })
        subscribe(single, ConsumerSingleObserver(
                { onServiceLoaded(it) }
        ))
    }

    private fun hideLoadingAndShowError(showError: Boolean = true) {
        view.hideLoading()
        if (showError) {
            view.showErrorToast()
        }
    }

    /**
     * Получен результат оплаты
     */
    private fun onPurchaseResult(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Results that arrive before a service is loaded are ignored, since purchases are matched
        // against it.
        if (service == null) return

        // Нет ошибки при оплате - пробуем разместить заказ на сервере
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                runSafely {
                    purchaseService(service!!, purchase)
                }
            }
            return
        }
        // Такая покупка уже была выполнена, найдем ее
        else if (billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            runSafely {
                // Play reports the subscription as already owned, so the owned subscriptions are
                // queried and the one with this product id is registered with the server as if
                // just bought.
                val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                val purchase = result.purchasesList?.find { it.sku == service!!.product.productId }
                if (purchase != null) {
                    purchaseService(service!!, purchase)
                }
            }
        } else if (billingResult.responseCode != BillingResponseCode.USER_CANCELED) {
            hideLoadingAndShowError(false)
        }
    }

    private fun onServiceLoaded(info: Pair<ServiceItem, List<Description>>) {
        service = info.first
        descriptions = info.second
        prepareService(service!!)
    }

    private fun onSuccessFullyBuy(services: List<ServiceItem>) {
        // Success is judged by whether any reloaded service now hasIndent; if none does, loading
        // is hidden and the toast shown.
        val indentService = services.find { it.hasIndent }
        if (indentService == null) {
            hideLoadingAndShowError()
        } else {
            view.openServiceDetail(indentService, command)
        }
    }

    private fun updateView() {
        view.hideLoading()

        // Three checks in order: both loaded, list non-null, a SKU matching the product id; each
        // failure shows the error view with the loader already hidden.
        if (!hasLoadedSubscription()) {
            view.showErrorView()
            return
        }

        val subscriptionList = subscriptions ?: run {
            view.showErrorView()
            return
        }

        val skuInfo = subscriptionList.find { service!!.product.productId == it.sku } ?: run {
            view.showErrorView()
            return
        }

        val subscriptionInfo = SubscriptionItem(service!!, skuInfo)

        // The note is the value of the description named "ConnectSubscriptionNote", null when that
        // entry or the list is missing.
        val note = descriptions?.find { it.name == "ConnectSubscriptionNote" }?.value

        view.showServiceInfo(subscriptionInfo, note)
    }
    // endregion

    // region Presenter Methods
    override fun onResume() {
        super.onResume()

        // The first resume loads everything; a later one with a service but no SKUs retries only
        // the Play query; a fully loaded state does nothing.
        if (!hasService()) {
            loadServiceAndDescriptions()
        } else if (!hasLoadedSubscription()) {
            prepareService(service!!)
        }
    }

    override fun connect() {
        if (!hasLoadedSubscription()) {
            view.showErrorView()
            return
        }
        val subscriptionList = subscriptions!!
        val sku = subscriptionList.find { service!!.product.productId == it.sku } ?: run {
            view.showErrorView()
            return
        }

        // A service flagged hasIndent opens the Play management page instead of starting another
        // purchase.
        if (service?.hasIndent == true) {
            view.openSubscriptionPage(sku)
        } else {
            launchPurchaseFlow(sku)
        }
    }

    // endregion

}
