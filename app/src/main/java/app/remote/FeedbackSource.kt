/*
 * Declares how to send a feedback title and description with a token, returning an AppResponse of
 * Boolean.
 */
package app.remote

import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single

interface FeedbackSource {

    fun sendFeedback(token: String, title: String, description: String): Single<AppResponse<Boolean>>
}
