/*
 * Sends user feedback by posting a title and description with a token to the API found under the
 * "feedback" URL name, and returns the mapped AppResponse.
 */
package app.remote

import android.content.Context
import app.api.createRetrofit
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.SendFeedbackBody
import io.reactivex.Single

class FeedbackRepository(
    context: Context,
    urlDatasource: UrlSource
) : ApiRepository(context, urlDatasource), FeedbackSource {

    /**
     * The service is built on first use. Wrapping it in Single.fromCallable moves that build to
     * subscription time and sends any exception it throws to onError.
     */
    private val feedbackApi by lazy {
        createRetrofit(getUrl("feedback"))
            .create(app.api.FeedbackApi::class.java)
    }

    override fun sendFeedback(token: String, title: String, description: String): Single<AppResponse<Boolean>> =
        Single.fromCallable { feedbackApi }
            .flatMap { it.sendFeedback(token, SendFeedbackBody(title, description)) }
            .map { mapToAppResponse(it) }
}
