/*
 * Top-level accessors for the repositories and stores held by the App instance, which is read
 * again on every call. Every accessor throws IllegalStateException while App.instance is null, for
 * example before the application object exists. Java code calls them as static methods of
 * AppServicesKt.
 */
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
fun getAccountRepository(): AccountRepository = app.accountRepository

fun provideProfileRepository(): AccountRepository = getAccountRepository()

/**
 * getSessionStore returns the account repository, not the SessionStorage that getSessionStorage
 * returns.
 */
fun getSessionStore(): AccountRepository = getAccountRepository()

/** Channels, EPG, news, screens and texts. */
fun getContentRepository(): ContentRepository = app.contentRepository

fun provideNewsRepository(): ContentRepository = getContentRepository()

/**
 * getPrimaryCache returns the content repository itself.
 */
fun getPrimaryCache(): ContentRepository = getContentRepository()

/** The preferences. */
fun getSessionStorage(): SessionStorage = app.sessionStorage

fun provideSessionStorage(): SessionStorage = getSessionStorage()

/**
 * getCookieStore returns the SessionStorage.
 */
fun getCookieStore(): SessionStorage = getSessionStorage()

/** Strings and flags from resources. */
fun getResourceProvider(): ResourceProvider = app.resourceProvider

fun provideResourceProvider(): ResourceProvider = getResourceProvider()

/**
 * getSettingsStore returns the ResourceProvider, not the SessionStorage.
 */
fun getSettingsStore(): ResourceProvider = getResourceProvider()

/** The partner catalogue. */
fun getObretroRepository(): ObretroRepository = app.obretroRepository

fun provideObretroRepository(): ObretroRepository = getObretroRepository()

/**
 * getPageCache returns the partner catalogue repository itself.
 */
fun getPageCache(): ObretroRepository = getObretroRepository()

/** The own VOD catalogue. */
fun getVodRepository(): VodRepository = app.vodRepository

fun provideVodRepository(): VodRepository = getVodRepository()
