/*
 * Declares account and session operations as RxJava results: one-shot calls return Single or
 * Completable, and user changes come as an Observable stream.
 */
package app.data

import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.network.entity.AppResponse
import app.core.Maybe
import io.reactivex.Observable
import io.reactivex.Completable
import io.reactivex.Single

/**
 * getUserInfo gives the stored user; updateUser reloads it from the server. getServices defaults
 * skipCache to false.
 */
interface AccountRepository {
    /**
     * Written with its full package because the simple name Maybe in this file refers to the
     * imported app.core.Maybe wrapper.
     */
    fun observeServices(): io.reactivex.Maybe<ServiceItem>
    fun buyService(service: ServiceItem, purchaseToken: String, packageName: String, productId: String): Single<Any>
    fun requestLoginCode(email: String): Single<AppResponse<Boolean>>
    fun logout(): Completable
    fun sendFeedback(title: String, description: String): Completable
    fun checkSession(): Single<Boolean>
    fun getUserInfo(): Single<Maybe<UserInfo>>
    /**
     * Emits the same app.core.Maybe wrapper as getUserInfo, so subscribers can receive an empty
     * value.
     */
    fun observeUserInfo(): Observable<Maybe<UserInfo>>
    fun updateUser(): Single<UserInfo>
    fun loginWithCredentials(email: String, code: String): Single<UserInfo>
    fun getServices(skipCache: Boolean = false): Single<List<ServiceItem>>
}
