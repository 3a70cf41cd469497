/*
 * Defines a storage contract for session state: user id, auth tokens, push token, registered
 * device, user info, host-keyed cookies, type-keyed timestamps, hint flags, default profile and
 * scale mode. Members marked @WorkerThread are meant to be called off the main thread. Unannotated
 * members carry no such requirement.
 */
package app.data

import androidx.annotation.IdRes
import androidx.annotation.WorkerThread
import app.core.Maybe
import com.galbero.nat.obretro.data.entity.Tokens
import com.galbero.natbase.data.entity.RegisteredDevice
import com.galbero.natbase.data.entity.UserInfo
import okhttp3.Cookie
import io.reactivex.Observable

interface SessionStorage {
    @WorkerThread
    fun saveUserId(id: String?)

    @WorkerThread
    fun isDeviceRegistered(): Boolean

    fun isLiveHintsShown(): Boolean

    fun saveToken(token: String?)

    /**
     * The id is a resource id, and null is accepted here and may be returned by
     * getDefaultProfileId.
     */
    fun setDefaultProfileId(@IdRes id: Int?)

    /**
     * Subscriptions are stored per id; both the list and its items are nullable.
     */
    fun getCookies(host: String): List<Cookie>?

    fun saveCookies(host: String, cookies: List<Cookie>)

    fun savePushToken(token: String?)

    fun isVodHintsShown(): Boolean

    fun observeUserInfo(): Observable<Maybe<UserInfo>>

    /**
     * Reads by the same type key that saveTimestamps writes, and returns a plain Long rather than
     * null.
     */
    @WorkerThread
    fun getLastUpdate(type: String): Long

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
    fun getCacheExpiry(type: String): Long

    /**
     * These setters take no argument, so the interface offers no way to clear a hint flag.
     */
    fun setObretroHintsShown()

    fun setLiveHintsShown()

    fun setVodHintsShown()

    fun getPushToken(): String?

    fun isObretroHintsShown(): Boolean

    /**
     * Update and expiration timestamps are saved together for the given user id.
     */
    @WorkerThread
    fun saveTimestamps(type: String, updateTimestamp: Long, expirationTimestamp: Long)

    @WorkerThread
    fun getUserInfo(): UserInfo?

    @WorkerThread
    fun saveUserInfo(userInfo: UserInfo?)

    /**
     * Uses the same host key as getCookies and saveCookies.
     */
    @WorkerThread
    fun removeCookies(host: String)

    @WorkerThread
    fun setRememberMe(rememberMe: Boolean)

    var scaleMode: Int
}
