/*
 * Declares one POST that sends user feedback as a JSON body with a caller-supplied Authorization
 * header; the response wraps a Boolean.
 */
package app.api

import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.SendFeedbackBody
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface FeedbackApi {

    @Headers("Content-Type: application/json")
    @POST("v1/feedback")
    fun sendFeedback(
        @Header("Authorization") authString: String,
        @Body feedbackBody: SendFeedbackBody
    ): Single<Response<AppResponse<Boolean>>>

}
