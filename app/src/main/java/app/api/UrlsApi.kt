/*
 * Declares one request for URL settings of a project and device; both names are path segments,
 * e.g. v2/demo/urls/tv.json.
 */
package app.api

import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.UrlsResponseResult
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface UrlsApi {

    @GET("v2/{project}/urls/{device}.json")
    fun getUrls(
        @Path("project") projectName: String,
        @Path("device") deviceName: String
    ): Single<Response<AppResponse<UrlsResponseResult>>>

}
