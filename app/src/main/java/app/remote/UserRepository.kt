/*
 * Implements AccountApi against the API resolved under the "users" URL name. It covers device
 * registration, getting a token for an iid, looking up user info, confirming an email to register
 * the device account, and updating the email. Each call defers creating the Retrofit service until
 * subscription and sends the project id with the request. It then copies the HTTP status code and
 * headers into the result. The two calls that return RegisterDeviceResponse do this copy inline
 * instead of using the base class helpers.
 */
package app.remote

import android.content.Context
import app.api.createRetrofit
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.ConfirmEmailBody
import com.galbero.natbase.data.network.entity.DeviceNameBody
import com.galbero.natbase.data.network.entity.EmailBody
import com.galbero.natbase.data.network.entity.IidBody
import com.galbero.natbase.data.network.entity.RegisterDeviceResponse
import com.galbero.natbase.data.network.entity.hasBody
import io.reactivex.Single

class UserRepository(
    context: Context,
    urlDatasource: UrlSource
) : ApiRepository(context, urlDatasource), AccountApi {

    /**
     * The service is built lazily on the first subscribed call, and later calls reuse the same
     * instance.
     */
    private val usersApi by lazy {
        createRetrofit(getUrl("users"))
            .create(app.api.UserApi::class.java)
    }

    override fun registerDevice(deviceName: String): Single<RegisterDeviceResponse> =
        Single.fromCallable { usersApi }
            .flatMap { it.registerDevice(getProjectId(), DeviceNameBody(deviceName)) }
            .map {
                (if (it.hasBody) it.body() else RegisterDeviceResponse())?.also { result ->
                    result.statusCode = it.code()
                    // When hasBody is false, an empty RegisterDeviceResponse still receives the
                    // code and headers. When body() is null even though hasBody is true, nothing
                    // is copied and the mapper yields null.
                    result.headers = it.headers()
                }
            }

    override fun getToken(iid: String): Single<AppResponse<String>> =
        Single.fromCallable { usersApi }
            .flatMap { it.registerToken(getProjectId(), IidBody(iid)) }
            .map { mapToAppResponse(it) }

    override fun getUserInfo(token: String): Single<AppResponse<UserInfo>> =
        Single.fromCallable { usersApi }
            .flatMap { it.getUserInfo(getProjectId(), token) }
            .map { mapToAppResponse(it) }

    override fun registerDeviceAccount(
        token: String,
        iid: String,
        email: String,
        code: String
    ): Single<RegisterDeviceResponse> =
        Single.fromCallable { usersApi }
            .flatMap {
                // The request body carries the iid, email and code, and the response is mapped the
                // same way as in registerDevice.
                it.confirmEmail(
                    getProjectId(), token,
                    ConfirmEmailBody(iid, email, code)
                )
            }
            .map {
                (if (it.hasBody) it.body() else RegisterDeviceResponse())?.also { result ->
                    result.statusCode = it.code()
                    result.headers = it.headers()
                }
            }

    override fun updateEmail(token: String, email: String): Single<AppResponse<Boolean>> =
        Single.fromCallable { usersApi }
            .flatMap { it.updateEmail(getProjectId(), token, EmailBody(email)) }
            .map { mapToAppResponse(it) }
}
