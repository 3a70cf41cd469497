/*
 * Declares the account calls: device registration, token lookup by project, user info and email
 * update, each returning a single RxJava result.
 */
package app.remote

import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import com.galbero.natbase.data.network.entity.RegisterDeviceResponse
import io.reactivex.Single

interface AccountApi {

    fun registerDevice(
            login: String
    ): Single<RegisterDeviceResponse>

    fun getToken(
            projectId: String
    ): Single<AppResponse<String>>

    fun getUserInfo(
            token: String
    ): Single<AppResponse<UserInfo>>

    /**
     * Unlike registerDevice, this takes a password, an email and a token along with the login.
     */
    fun registerDeviceAccount(
            login: String,
            password: String,
            email: String,
            token: String
    ): Single<RegisterDeviceResponse>

    fun updateEmail(
            token: String, email: String
    ): Single<AppResponse<Boolean>>
    
}
