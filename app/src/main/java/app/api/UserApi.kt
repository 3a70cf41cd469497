/*
 * Declares user account calls for a project: registering a push token and a device, and, with an
 * Authorization token, reading user info and setting and confirming an email. Every method sends
 * JSON accept and Content-Type headers, and any body is serialized by the Gson converter.
 */
package app.api

import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.ConfirmEmailBody
import com.galbero.natbase.data.network.entity.DeviceNameBody
import com.galbero.natbase.data.network.entity.EmailBody
import com.galbero.natbase.data.network.entity.IidBody
import com.galbero.natbase.data.network.entity.RegisterDeviceResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface UserApi {

    @Headers(
        "accept: application/json",
        "Content-Type: application/json"
    )
    /**
     * Needs the Authorization token; the wrapped result is a Boolean.
     */
    @POST("v2/{project}/user/email")
    fun updateEmail(
        @Path("project") project: String,
        @Header("Authorization") token: String,
        @Body email: EmailBody
    ): Single<Response<AppResponse<Boolean>>>

    @Headers(
    "accept: application/json",
    "Content-Type: application/json"
    )
    /**
     * Takes no Authorization header, so it can be called before any token is held; the result
     * wraps a String.
     */
    @POST("v2/{project}/token")
    fun registerToken(
        @Path("project") project: String,
        @Body iid: IidBody
    ): Single<Response<AppResponse<String>>>


    @Headers(
        "accept: application/json",
        "Content-Type: application/json"
    )
    /**
     * Returns RegisterDeviceResponse directly, not inside AppResponse as the other calls do.
     */
    @POST("v2/{project}/user/device")
    fun registerDevice(
        @Path("project") project: String,
        @Body deviceName: DeviceNameBody
    ): Single<Response<RegisterDeviceResponse>>

    @GET("v2/{project}/user/info")
    @Headers(
        "accept: application/json",
        "Content-Type: application/json"
    )
    fun getUserInfo(
        @Path("project") project: String,
        @Header("Authorization") token: String
    ): Single<Response<AppResponse<UserInfo>>>

    @Headers(
    "accept: application/json",
    "Content-Type: application/json"
    )
    /**
     * Uses the same RegisterDeviceResponse type as registerDevice, so callers read both results
     * the same way.
     */
    @POST("v2/{project}/user/email/confirm")
    fun confirmEmail(
        @Path("project") project: String,
        @Header("Authorization") token: String,
        @Body confirmation: ConfirmEmailBody
    ): Single<Response<RegisterDeviceResponse>>


}
