/*
 * Declares the billing operations: listing the available services for a token, and submitting a
 * purchase (purchase token, package name, product ID) to get back the resulting ServiceItem.
 */
package app.remote

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single

interface ServiceApi {

    fun requestServices(token: String): Single<AppArrayResponse<ServiceItem>>

    fun requestBuyService(
        jwtToken: String,
        purchaseToken: String,
        packageName: String,
        productId: String
    ): Single<AppResponse<ServiceItem>>
}
