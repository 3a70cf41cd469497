/*
 * Persists session, cache-timestamp, cookie, hint-flag and profile settings in the app's default
 * SharedPreferences file and exposes them through SessionStorage. Keys for most values come from
 * string resources; cookie keys are built from a literal prefix plus the host. Primitive values go
 * straight into preferences, while objects and cookie lists are stored as Gson JSON strings. A
 * listener registered at construction forwards every changed key into a subject, and
 * observeUserInfo filters that stream to re-read the stored user.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.annotation.StringRes
import com.galbero.nat.obretro.data.entity.Tokens
import com.galbero.natbase.data.entity.RegisteredDevice
import com.galbero.natbase.data.entity.UserInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.core.Maybe
import okhttp3.Cookie
import io.reactivex.Observable
import ru.nat.ektb4.R
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PreferencesStore(private val context: Context) : SessionStorage {
    private val gson: Gson by lazy { Gson() }
    /**
     * SharedPreferences holds registered listeners only weakly, so keeping the listener in a field
     * keeps change notifications alive for as long as this store lives.
     */
    private val preferenceListener = OnSharedPreferenceChangeListener { preferences, key -> onPreferenceChanged(preferences, key) }

    /**
     * A PublishSubject replays nothing, so subscribers only see keys that change after they
     * subscribe.
     */
    private val changesSubject: Subject<String> = PublishSubject.create()

    init {
        preferences().registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    private fun onPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        changesSubject.onNext(key)
    }

    /**
     * Every write takes a fresh editor and commits it with apply(), which updates the in-memory
     * values at once and writes to disk in the background.
     */
    private fun editor(): Editor = preferences().edit()

    // Same file that PreferenceManager uses as the default shared preferences
    private fun preferences(): SharedPreferences {
        // getSharedPreferences returns the same cached instance for a given name within a process,
        // so the listener registered in init sees edits made through later calls.
        return context.getSharedPreferences(context.packageName + "_preferences",
                Context.MODE_PRIVATE
        )
    }

    private fun getKeyString2(@StringRes res: Int) = context.getString(res)

    private fun readBoolean(@StringRes resId: Int, default: Boolean = false): Boolean {
        return preferences().getBoolean(getKeyString2(resId), default)
    }

    private fun writeBoolean(@StringRes resId: Int, value: Boolean) {
        editor().putBoolean(getKeyString2(resId), value).apply()
    }

    private fun readInt(@StringRes resId: Int, default: Int?): Int {
        // A null default falls back to 0, so a missing key reads as 0.
        return preferences().getInt(getKeyString2(resId), default ?: 0)
    }

    private fun writeInt(@StringRes resId: Int, value: Int?) {
        // Null is stored as 0, so it cannot be told apart from an explicit 0 when read back.
        editor().putInt(getKeyString2(resId), value ?: 0).apply()
    }

    private fun readLong(key: String, default: Long? = null): Long {
        // A missing key returns 0 unless a non-null default is passed.
        return preferences().getLong(key, default ?: 0)
    }

    /**
     * The key is the resource string with the type appended directly, with no separator.
     * getCacheExpiry reads the same combined key.
     */
    private fun writeCacheTime(key: String, value: Long) {
        val time = getKeyString2(R.string.preference_cache_time)
        writeLong(time + key, value)
    }

    private fun writeLong(key: String, value: Long?) =
            editor().putLong(key, value ?: 0)
                    .apply()

    /**
     * Returns 0 when nothing has been saved for this type.
     */
    override fun getCacheExpiry(type: String) = readLong(getKeyString2(R.string.preference_cache_time) + type)
    override fun isObretroHintsShown(): Boolean = readBoolean(R.string.preference_obretro_player_show_hints)
    override fun getDefaultProfileId() = readInt(R.string.preference_mode_id, 0)
    fun setCacheResponseTime(type: String, value: Long) {
        val time = getKeyString2(R.string.preference_cache_response_time)
        writeLong(time + type, value)
    }

    override fun setLiveHintsShown() {
        writeBoolean(R.string.preference_live_player_show_hints, true)
    }

    override fun setObretroHintsShown() {
        writeBoolean(R.string.preference_obretro_player_show_hints, true)
    }

    private fun isUserInfoKey(key: String): Boolean {
        return key == getKeyString2(R.string.preference_user_info)
    }

    private fun toUserOptional(s: String?): Maybe<UserInfo> {
        // The string argument is not used; the current stored user is read again, and a missing
        // value becomes an empty Maybe.
        return Maybe.fromNullable(getUserInfo())
    }

    // Emits the stored user each time the user info preference changes
    override fun observeUserInfo(): Observable<Maybe<UserInfo>> {
        // Nothing is emitted on subscription; the first value arrives only after the user info key
        // changes, and the re-read then happens on the io scheduler.
        val changes = changesSubject.filter { key ->
            isUserInfoKey(key)
        }
                .observeOn(Schedulers.io())
        return changes.map { this.toUserOptional(it) }
    }

    override fun setVodHintsShown() {
        writeBoolean(R.string.preference_vod_player_show_hints, true)
    }

    /**
     * For example, setDefaultProfileId(null) stores 0, and getDefaultProfileId then returns 0 just
     * as when the key was never set.
     */
    override fun setDefaultProfileId(value: Int?) = writeInt(R.string.preference_mode_id, value)
    override fun saveToken(token: String?) = writeString(R.string.preference_user_token, token)
    override fun saveTokens(value: Tokens?) = writeObject(R.string.preference_obretro_tokens, value)
    override fun saveRegisteredDevice(device: RegisteredDevice?) = writeObject(R.string.preference_registered_device, device)
    override fun getRegisteredDevice(): RegisteredDevice? {
        return readObject(R.string.preference_registered_device, RegisteredDevice::class.java)
    }

    override fun saveUserId(id: String?) = writeString(R.string.preference_register_user_id, id)
    override fun getLastUpdate(type: String) = readLong(getKeyString2(R.string.preference_cache_response_time) + type)
    override fun getTokens(): Tokens? {
        return readObject(R.string.preference_obretro_tokens, Tokens::class.java)
    }

    override fun savePushToken(token: String?) = writeString(R.string.preference_push_token, token)
    override fun getUserInfo(): UserInfo? {
        return readObject(R.string.preference_user_info, UserInfo::class.java)
    }

    override fun setRememberMe(checked: Boolean) {
        writeBoolean(R.string.preference_push_enabled, checked)
    }

    override fun isVodHintsShown() = readBoolean(R.string.preference_vod_player_show_hints)
    /**
     * responseTime is stored under the cache_time prefix and requestTime under the
     * cache_response_time prefix. getCacheExpiry and getLastUpdate read them back in that
     * pairing.
     */
    override fun saveTimestamps(type: String, requestTime: Long, responseTime: Long) {
        writeCacheTime(type, responseTime)
        setCacheResponseTime(type, requestTime)
    }

    override fun saveCookies(host: String, cookies: List<Cookie>) {
        // Cookie keys are built from the raw "Cookies " prefix plus the host, not from
        // resources. removeCookies clears the same key.
        writeRawString("Cookies $host", gson.toJson(cookies))
    }

    override fun getCookies(host: String): List<Cookie>? {
        val json = readRawString("Cookies $host")
        var cookies: List<Cookie>? = null
        // A missing or blank value yields null, while a stored "[]" yields an empty list.
        if (json != null && !json.isBlank()) {
            // The TypeToken keeps the generic element type. Without it, Gson would build map
            // objects instead of Cookie items.
            cookies = gson.fromJson<ArrayList<Cookie>>(json, object : TypeToken<ArrayList<Cookie?>?>() {
            }.type)
        }
        return cookies
    }

    /**
     * Reads true when the key has never been written.
     */
    override fun isDeviceRegistered(): Boolean = readBoolean(R.string.preference_push_enabled, true)
    /**
     * Throws a NullPointerException when no token has been saved, so callers need a stored token
     * first.
     */
    override val token: String get() = readString(R.string.preference_user_token)!!
    override fun getPushToken() = readString(R.string.preference_push_token)
    override fun isLiveHintsShown(): Boolean = readBoolean(R.string.preference_live_player_show_hints)
    override fun saveUserInfo(info: UserInfo?) = writeObject(R.string.preference_user_info, info)
    override var scaleMode: Int
        get() = readInt(R.string.preference_scale_mode, 0)
        set(value) {
            writeInt(R.string.preference_scale_mode, value)
        }

    private fun <T : Any?> readObject(@StringRes res: Int, clazz: Class<T>, default: T? = null): T? {
        val json = preferences().getString(getKeyString2(res), null)
        // The default is returned only when the key is absent; a stored JSON string is always
        // parsed into clazz.
        return if (json == null) default else gson.fromJson(json, clazz)
    }

    private fun <T : Any?> writeObject(@StringRes res: Int, value: T?) {
        // Passing null to putString removes the key, so saving a null object clears the value and
        // readObject then returns its default.
        editor().putString(getKeyString2(res), if (value == null) null else gson.toJson(value)).apply()
    }

    private fun readString(@StringRes resId: Int, default: String? = null): String? =
            preferences().getString(getKeyString2(resId), default)

    private fun writeString(@StringRes res: Int, value: String?) {
        editor().putString(getKeyString2(res), value)
                .apply()
    }

    private fun readRawString(key: String, default: String? = null): String? = preferences().getString(key, default)
    private fun writeRawString(key: String, value: String?) {
        editor().putString(key, value)
                .apply()
    }

    override fun removeCookies(host: String) {
        // Writing null removes the stored key, after which getCookies returns null for this host.
        writeRawString("Cookies $host", null)
    }
}
