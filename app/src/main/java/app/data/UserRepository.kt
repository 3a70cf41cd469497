/*
 * Coordinates account, service and feedback network calls with locally stored session data. Device
 * registration stores a device, token and user id. Later calls that need a token go through
 * makeTokenedRequest, which reads the stored token or fetches one with the stored device id. The
 * service list comes from the local content store while the expiry store says it is fresh, and
 * from the network otherwise. User info is kept in session storage, and reads and observers go
 * back to it.
 */
package app.data

import app.core.Maybe
import app.data.local.ContentRepository
import app.remote.AccountApi
import app.remote.FeedbackSource as FeedbackApi
import app.remote.ServiceApi
import com.galbero.natbase.data.entity.ServiceItem
import com.galbero.natbase.data.entity.UserInfo
import com.galbero.natbase.data.entity.isStatusOn
import com.galbero.natbase.data.network.entity.AppResponse
import okhttp3.Headers
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import ru.nat.ektb4.R

class UserRepository(
    private val usersNetwork: AccountApi,
    private val billingNetwork: ServiceApi,
    private val feedbackNetwork: FeedbackApi,
    private val local: ContentRepository,
    private val preferences: SessionStorage,
    private val resources: ResourceProvider,
) : AccountRepository {
    /**
     * Tracks service-list freshness from the max-age passed to markServices, and is wiped on
     * logout.
     */
    private val cacheController = ExpiryStore(preferences)

    // Falls back to a fresh token when none is stored, and retries once with a new token on HTTP 401.
    private fun <T : AppResponse<K>, K> makeTokenedRequest(baseRequest: (String) -> Single<T>): Single<T> =
            Single.just(preferences)
                    .map { it.token }
                    .onErrorResumeNext { updateTokenSingle }
                    .flatMap { token -> baseRequest(token) }
                    .flatMap { response ->
                        if (response.statusCode == 401) {
                            // A 401 triggers exactly one token refresh and one repeat of
                            // baseRequest; if the repeat also returns 401, that response is passed
                            // on as is.
                            updateTokenSingle
                                    .flatMap { token -> baseRequest(token) }
                        } else Single.just(response)
                    }

    /**
     * Because this is a getter, each access builds a new chain. The list is written to the local
     * store before it is emitted downstream.
     */
    private val downloadServices: Single<List<ServiceItem>>
        get() = makeTokenedRequest { token -> billingNetwork.requestServices(token) }
                .doOnSuccess { response ->
                    if (response.success) {
                        var maxAgeTimeSec = parseCacheControl(response.headers)
                        // A missing, zero or non-numeric max-age, or a leading no-cache or
                        // no-store, yields 0, so the list stays fresh for 3 * 60 = 180 seconds.
                        if (maxAgeTimeSec <= 0) maxAgeTimeSec = 3 * 60L
                        cacheController.markServices(maxAgeTimeSec)
                    }
                }
                .map { it.result!! }
                .doOnSuccess { services -> local.insertServiceItems(services) }

    /**
     * This needs a registered device, because the !! in remoteTokenSingle fails the Single without
     * one. The new token is saved so later requests read it from storage.
     */
    private val updateTokenSingle: Single<String>
        get() =
            remoteTokenSingle
                    .map { it.result!! }
                    .doOnSuccess { token -> preferences.saveToken(token) }

    private val remoteTokenSingle: Single<AppResponse<String>>
        get() =
            Single.just(preferences)
                    .map { it.getRegisteredDevice()!! }
                    .map { it.id }
                    .flatMap { iid -> usersNetwork.getToken(iid) }

    /**
     * A false result becomes an IllegalArgumentException, so callers see an error instead of
     * completion.
     */
    override fun sendFeedback(title: String, description: String): Completable =
            makeTokenedRequest { token -> feedbackNetwork.sendFeedback(token, title, description) }
                    .map { it.result!! }
                    .flatMap { sent ->
                        if (sent) Single.just(true)
                        else Single.error<Boolean>(IllegalArgumentException("sent = $sent"))
                    }
                    .ignoreElement()

    /**
     * The expiry marks are cleared only after all four session values were reset without throwing.
     */
    override fun logout(): Completable =
            Completable.fromAction {
                preferences.saveUserInfo(null)
                preferences.saveToken(null)
                preferences.saveRegisteredDevice(null)
                preferences.saveUserId(null)
            }
                    .andThen(Completable.fromAction { cacheController.clearAll() })

    /**
     * True only when user info is stored locally; no network call is made.
     */
    override fun checkSession(): Single<Boolean> = getUserInfo().map { it.isPresent }

    /**
     * When skipCache is true, the list is always downloaded. Otherwise the local copy is used only
     * while it is fresh, for example within 180 seconds of a download that had no usable max-age.
     */
    override fun getServices(skipCache: Boolean): Single<List<ServiceItem>> = Single.just(cacheController)
            .map { !skipCache && it.isServicesFresh() }
            .flatMap { fresh -> if (fresh) local.getServiceItems() else downloadServices}

    /**
     * The user info is saved before it is emitted, so later getUserInfo calls return the new
     * value.
     */
    override fun updateUser(): Single<UserInfo> =
            makeTokenedRequest { token -> usersNetwork.getUserInfo(token) }
                .doOnSuccess { response -> preferences.saveUserInfo(response.result!!) }
                .map { it.result!! }

    /**
     * The device is registered first, so a device id exists if makeTokenedRequest has to fetch a
     * token.
     */
    override fun requestLoginCode(email: String): Single<AppResponse<Boolean>> = registerDevice()
            .andThen(makeTokenedRequest { token -> usersNetwork.updateEmail(token, email) })


    /**
     * Expects a device already stored, as from registerDevice.
     */
    override fun loginWithCredentials(email: String, code: String): Single<UserInfo> =
            Single.just(preferences)
                    .map { it.getRegisteredDevice()!! }
                    .map { it.id }
                    .flatMap { iid ->
                        makeTokenedRequest { token ->
                            usersNetwork.registerDeviceAccount(token, iid, email, code)
                        }
                    }
                    .doOnSuccess { response ->
                        preferences.saveUserInfo(response.result!!)
                        // Replaces the token used for this request with the one from the login
                        // response.
                        preferences.saveToken(response.token)
                    }
                    .map { it.result!! }

    override fun buyService(serviceItem: ServiceItem, purchaseToken: String, packageName: String, productId: String): Single<Any> =
            makeTokenedRequest { token ->
                billingNetwork.requestBuyService(token, purchaseToken, packageName, productId)
            }
                    .map { it.result!! }

    /**
     * The stored value is read at subscription time, giving an empty Maybe when nothing is saved.
     */
    override fun getUserInfo(): Single<Maybe<UserInfo>> =
            Single.just(preferences)
                .map { prefs -> Maybe.fromNullable(prefs.getUserInfo()) }

    /**
     * The current stored value is emitted first, followed by each value from
     * preferences.observeUserInfo.
     */
    override fun observeUserInfo(): Observable<Maybe<UserInfo>> =
            getUserInfo()
                .flatMapObservable { optional ->
                    preferences.observeUserInfo()
                            .startWith(optional)
                }

    /**
     * Emits the first service whose status is on, or completes empty when there is none.
     */
    override fun observeServices(): io.reactivex.Maybe<ServiceItem> =
            getServices()
                .flatMapObservable { Observable.fromIterable(it) }
                .filter { it.isStatusOn() }
                .firstElement()

    /**
     * Completes at once when a device is already stored, so repeated calls make no network
     * request.
     */
    fun registerDevice(): Completable =
            Single.just(preferences)
                    .map { Maybe.fromNullable(preferences.getRegisteredDevice()) }
                    .flatMapCompletable { optional ->
                        if (optional.isPresent) Completable.complete()
                        else usersNetwork
                                .registerDevice(resources.getString(R.string.bradbury_device_id))
                                .doOnSuccess { response ->
                                    val device = response.device!!
                                    // A missing field throws inside doOnSuccess and fails the
                                    // Completable, possibly after earlier fields were already
                                    // saved.
                                    preferences.saveRegisteredDevice(device)
                                    val token = response.token!!
                                    preferences.saveToken(token)
                                    preferences.saveUserId(response.result!!.id)
                                }
                                .ignoreElement()
                    }

    // Returns the Cache-Control max-age in seconds, or 0 when absent, unparsable or caching is disabled.
    private fun parseCacheControl(headers: Headers?): Long {
        var result: Long = 0
        headers?.let {
            val cacheControlHeader = it.get("Cache-Control")
            cacheControlHeader?.let { header ->
                val parts = header.split(",")
                // Directives are checked in order, and the first no-cache, no-store or max-age
                // decides: "public, max-age=600" gives 600, while "no-store, max-age=600" gives 0.
                for (part in parts) {
                    val trimmedPart = part.trim()
                    if (trimmedPart == "no-cache" || trimmedPart == "no-store") {
                        return 0
                    }
                    if (trimmedPart.startsWith("max-age=")) {
                        // Takes the text after the 8-character "max-age=" prefix; "max-age=abc"
                        // fails toLong, so result stays 0.
                        val maxAgeValue = trimmedPart.substring(8)
                        try {
                            result = maxAgeValue.toLong()
                        } catch (ignored: Exception) {
                        }
                        return result
                    }
                }
            }
        }
        return result
    }
}
