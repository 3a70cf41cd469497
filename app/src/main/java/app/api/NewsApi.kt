/*
 * Declares a paged news request whose limit and offset go out as query parameters, e.g. limit 20
 * and offset 40 fetch the third page.
 */
package app.api

import com.galbero.natbase.data.entity.News
import com.galbero.natbase.data.network.entity.AppArrayResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsApi {

    @GET("v1/{project}/news")
    fun getNews(
        @Path("project") projectName: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Single<Response<AppArrayResponse<News>>>

}
