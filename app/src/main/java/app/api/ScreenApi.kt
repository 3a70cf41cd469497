/*
 * Declares screen layout and description requests, both addressed by project and device names
 * placed in the path.
 */
package app.api

import com.galbero.natbase.data.entity.Description
import com.galbero.natbase.data.entity.Screen
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ScreenApi {

    /**
     * Screens come from the v5 path and descriptions from v2, e.g. project demo and device tv give
     * v5/demo/screens/tv.json.
     */
    @GET("v5/{project}/screens/{device}.json")
    fun getScreen(
        @Path("project") projectName: String,
        @Path("device") deviceName: String
    ): Single<Response<AppResponse<Screen>>>

    @GET("v2/{project}/description/{device}.json")
    fun getDescriptions(
        @Path("project") projectName: String,
        @Path("device") deviceName: String
    ): Single<Response<AppArrayResponse<Description>>>

}
