@file:JvmName("AppServicesKt")

package app.core

import app.data.AccountRepository
import app.data.ContentRepository
import app.data.ResourceProvider
import app.data.SessionStorage
import app.obretro.ObretroRepository
import app.vod.repository.VodRepository
import com.galbero.natbase.App

/*
 * The service locator: each object is made once by App; the several names are the ones the
 * screens use for it.
 */

private val app: App
    get() = App.instance ?: throw IllegalStateException("App is not created")

/** The account: sign-in, user, services, feedback. */
fun getSessionStore(): AccountRepository = app.accountRepository

fun provideProfileRepository(): AccountRepository = getSessionStore()

fun getAccountRepository(): AccountRepository = getSessionStore()

/** Channels, EPG, news, screens and texts. */
fun getPrimaryCache(): ContentRepository = app.contentRepository

val primaryCache: ContentRepository
    @JvmName("primaryCache") get() = getPrimaryCache()

fun provideNewsRepository(): ContentRepository = getPrimaryCache()

/** The preferences. */
fun getCookieStore(): SessionStorage = app.sessionStorage

fun provideSessionStorage(): SessionStorage = getCookieStore()

fun getSessionStorage(): SessionStorage = getCookieStore()

/** Strings and flags from resources. */
fun getSettingsStore(): ResourceProvider = app.resourceProvider

fun provideResourceProvider(): ResourceProvider = getSettingsStore()

fun getResourceProvider(): ResourceProvider = getSettingsStore()

/** The partner catalogue. */
fun getPageCache(): ObretroRepository = app.obretroRepository

fun provideObretroRepository(): ObretroRepository = getPageCache()

fun getObretroRepository(): ObretroRepository = getPageCache()

/** The own VOD catalogue. */
fun getNetworkState(): VodRepository = app.vodRepository

fun provideVodRepository(): VodRepository = getNetworkState()
