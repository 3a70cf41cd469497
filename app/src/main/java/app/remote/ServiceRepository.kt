/*
 * Implements ServiceApi against the API resolved under the "billing" URL name. Each call defers
 * creating the Retrofit service until subscription and sends the request. It then maps the
 * Retrofit response into an AppResponse or AppArrayResponse that carries the status code and
 * headers.
 */
package app.remote

import android.content.Context
import app.api.createRetrofit
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.ReceiptBody
import io.reactivex.Single

class ServiceRepository(
    context: Context,
    urlDatasource: UrlSource
) : ApiRepository(context, urlDatasource), ServiceApi {

    private val billingApi by lazy {
        createRetrofit(getUrl("billing"))
            .create(app.api.PurchaseApi::class.java)
    }

    /**
     * The project id is read inside flatMap, so it is looked up again each time the Single is
     * subscribed.
     */
    override fun requestServices(token: String): Single<AppArrayResponse<ServiceItem>> =
        Single.fromCallable { billingApi }
            .flatMap { it.getServices(token, getProjectId()) }
            .map { mapToAppArrayResponse(it) }

    override fun requestBuyService(
        jwtToken: String,
        purchaseToken: String,
        packageName: String,
        productId: String
    ): Single<AppResponse<ServiceItem>> = Single.fromCallable { billingApi }
        .flatMap { it.purchase(jwtToken, ReceiptBody(purchaseToken, packageName, productId)) }
        .map { mapToAppResponse(it) }
}
