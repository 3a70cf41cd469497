/*
 * Declares purchase calls that both carry a caller-supplied Authorization header: one posts a
 * receipt and gets back a single service item, the other lists service items for a project.
 */
package app.api

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.ReceiptBody
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PurchaseApi {

    /**
     * The receipt is serialized by the Gson converter into the request body.
     */
    @POST("v1/purchase/android")
    fun purchase(
        @Header("Authorization") authorization: String,
        @Body receiptBody: ReceiptBody
    ): Single<Response<AppResponse<ServiceItem>>>


    /**
     * Here project is a query parameter, unlike the path segment used by the other interfaces.
     */
    @GET("v1/service/android")
    fun getServices(
        @Header("Authorization") authorization: String,
        @Query("project") project: String
    ): Single<Response<AppArrayResponse<ServiceItem>>>

}
