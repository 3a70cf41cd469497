package app.data

import androidx.annotation.IdRes
import androidx.annotation.WorkerThread
import app.core.Maybe
import com.galbero.nat.obretro.data.entity.Tokens
import com.galbero.natbase.data.entity.RegisteredDevice
import com.galbero.natbase.data.entity.UserInfo
import okhttp3.Cookie as p_2
import io.reactivex.Observable

typealias PreferenceStore = SessionStorage

interface SessionStorage {
    @WorkerThread
    fun saveToken(token: String?)

    @WorkerThread
    fun isDeviceRegistered(): Boolean

    fun hasTokens(): Boolean

    fun removeValue(key: String?)

    fun setDefaultProfileId(@IdRes id: Int?)

    /**
     * Subscriptions are stored per id; both the list and its items are nullable.
     */
    fun getSubscriptions(id: String): List<p_2>?

    fun saveSubscriptions(id: String, subscriptions: List<p_2>)

    fun clearSubscriptions(id: String?)

    fun isRememberMe(): Boolean

    fun observeUserInfo(): Observable<Maybe<UserInfo>>

    @WorkerThread
    fun getLastUpdate(key: String): Long

    @IdRes
    fun getDefaultProfileId(): Int?

    @get:WorkerThread
    val token: String

    @WorkerThread
    fun getTokens(): Tokens?

    @WorkerThread
    fun saveTokens(tokens: Tokens?)

    @WorkerThread
    fun getRegisteredDevice(): RegisteredDevice?

    @WorkerThread
    fun saveRegisteredDevice(device: RegisteredDevice?)

    @WorkerThread
    fun getTokenExpiry(key: String): Long

    fun clearUser()

    fun clearSession()

    fun clearAll()

    fun getUserId(): String?

    fun isAuthorized(): Boolean

    /**
     * Update and expiration timestamps are saved together for the given user id.
     */
    @WorkerThread
    fun saveTimestamps(userId: String, updateTimestamp: Long, expirationTimestamp: Long)

    @WorkerThread
    fun getUserInfo(): UserInfo?

    @WorkerThread
    fun saveUserInfo(userInfo: UserInfo?)

    @WorkerThread
    fun removeUserInfo(userId: String)

    @WorkerThread
    fun setRememberMe(rememberMe: Boolean)

    var selectedProfile: Int
}
