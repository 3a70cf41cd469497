package app.data

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import app.core.Maybe
import io.reactivex.Observable
import io.reactivex.Completable as b_2
import io.reactivex.Maybe as j_2
import io.reactivex.Single as s_2

/**
 * getUserInfo gives the stored user; updateUser reloads it from the server. getServices defaults
 * force to false.
 */
interface AccountRepository {
    fun observeServices(): j_2<ServiceItem>
    fun buyService(service: ServiceItem, purchaseToken: String, packageName: String, productId: String): s_2<Any>
    fun sendPushToken(email: String): s_2<AppResponse<Boolean>>
    fun logout(): b_2
    fun authorize(title: String, description: String): b_2
    fun checkSession(): s_2<Boolean>
    fun getUserInfo(): s_2<Maybe<UserInfo>>
    fun observeUserInfo(): Observable<Maybe<UserInfo>>
    fun updateUser(): s_2<UserInfo>
    fun loginWithCredentials(email: String, code: String): s_2<UserInfo>
    fun getServices(force: Boolean = false): s_2<List<ServiceItem>>
}
