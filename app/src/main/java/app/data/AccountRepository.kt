package app.data

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import app.core.Maybe
import io.reactivex.Observable
import io.reactivex.b_2
import io.reactivex.j_2
import io.reactivex.s_2

/**
 * Every return type is nullable, so callers must handle a null stream as well as a null item.
 * getServices defaults force to false.
 */
interface AccountRepository {
    fun getService(): j_2<ServiceItem?>?
    fun subscribeService(service: ServiceItem?, subscriptionId: String?, planId: String?, batchId: String?): s_2<Object?>?
    fun sendPushToken(token: String?): s_2<AppResponse<Boolean>?>?
    fun logout(): b_2?
    fun authorize(login: String?, password: String?): b_2?
    fun checkSession(): s_2<Boolean?>?
    fun getOptionalUser(): s_2<Maybe<UserInfo?>?>?
    fun observeUserInfo(): Observable<Maybe<UserInfo?>?>?
    fun getUserInfo(): s_2<UserInfo?>?
    fun loginWithCredentials(login: String?, password: String?): s_2<UserInfo?>?
    fun getServices(force: Boolean = false): s_2<List<ServiceItem?>?>?
}
