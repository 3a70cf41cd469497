/*
 * Base class for the network repositories. It reads the project and device identifiers from string
 * resources and resolves base URLs by name through UrlSource. It also turns Retrofit responses
 * into AppResponse or AppArrayResponse objects that carry the HTTP status code and headers.
 */
package app.remote

import android.content.Context
import com.galbero.natbase.data.network.entity.AppArrayResponse
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.hasBody
import retrofit2.Response
import ru.nat.ektb4.R

abstract class ApiRepository(
    private val context: Context,
    private val urlDatasource: UrlSource
) {

    protected fun getDeviceId(): String =
        context.getString(R.string.bradbury_device_id)

    protected fun getProjectId(): String =
        context.getString(R.string.project_id)

    protected fun getUrl(name: String) =
        urlDatasource.getUrl(name)

    // Uses the parsed body (or an empty response when there is none) and copies the HTTP code and headers into it.
    protected fun <T> mapToAppResponse(response: Response<AppResponse<T>>): AppResponse<T>? {
        // When hasBody is true but body() is null, the result is null and no code or headers are
        // set.
        return (if (response.hasBody) response.body() else AppResponse<T>())?.also {
            it.statusCode = response.code()
            it.headers = response.headers()
        }
    }

    /**
     * Works like mapToAppResponse for list responses, including the same null case.
     */
    protected fun <T> mapToAppArrayResponse(response: Response<AppArrayResponse<T>>):
            AppArrayResponse<T>? {
        return (if (response.hasBody) response.body() else AppArrayResponse<T>())?.also {
            it.statusCode = response.code()
            it.headers = response.headers()
        }
    }
}
