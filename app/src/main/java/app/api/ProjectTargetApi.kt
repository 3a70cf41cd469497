/*
 * Declares calls that save and delete a target for a project, both sending a SaveTokenBody
 * serialized as JSON.
 */
package app.api

import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.SaveTokenBody
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.POST

interface ProjectTargetApi {

    /**
     * The save path ends in .json, while the delete path does not.
     */
    @POST("v1/project/{project}/target.json")
    fun saveTarget(
        @Path("project") projectName: String,
        @Body saveTokenBody: SaveTokenBody
    ): Single<Response<AppResponse<Any>>>

    @HTTP(method = "DELETE", path = "v1/project/{project}/target", hasBody = true)
    fun deleteTarget(
        @Path("project") projectId: String,
        @Body saveTokenBody: SaveTokenBody
    ): Single<Response<AppResponse<Any>>>
}
