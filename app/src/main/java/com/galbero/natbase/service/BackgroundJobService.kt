/*
 * Runs one-off background jobs, each started by a companion method that sends an Intent with an
 * action string to this IntentService. onHandleIntent matches the action and calls one private job
 * on the service's worker thread, so jobs can block on Firebase Tasks or Rx calls through
 * blockingGet and blockingAwait. Each job catches the failures of its blocking calls and ends
 * quietly. The push-token job either uploads the current Firebase token or sends a null one,
 * depending on whether session storage reports the device as registered. It changes the saved
 * token only after the repository call returns true.
 */
package com.galbero.natbase.service

import android.app.IntentService
import android.content.Intent

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.galbero.natbase.App
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

import app.core.getSessionStorage
import app.core.getObretroRepository
import app.core.getContentRepository
import app.core.getAccountRepository

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class BackgroundJobService : IntentService("BackgroundJobService") {

    override fun onHandleIntent(intent: Intent?) {
        if (null == intent) return
        val action = intent.action
        // A null or empty action throws, while a non-empty action matching none of the constants
        // is silently ignored.
        if (!action.isNullOrEmpty()) {
            when (action) {
                ACTION_REFRESH_PUSH_TOKEN -> refreshPushToken(intent)
                ACTION_LOAD_OBRETRO_CONFIG -> loadObretroConfig()
                ACTION_UPDATE_SERVICES -> updateServices()
                ACTION_LOAD_DESCRIPTIONS -> loadDescriptions()
                ACTION_UPDATE_USER -> updateUser()
            }
        } else {
            throw UnsupportedOperationException("Unknown operation")
        }
    }

    private fun uploadPushToken(intent: Intent) {
        var token: String? = null
        try {
            // blocking retrieval of the push token
            val task = FirebaseMessaging.getInstance().token
            // Tasks.await blocks this worker thread until Firebase returns the token; any failure
            // leaves token null, and the check below then ends the job.
            token = Tasks.await(task)
        } catch (e: Exception) {
            // the token stays unknown
        }

        // An empty token is treated like a failed fetch: nothing is sent and the saved token
        // stays.
        if (token.isNullOrEmpty()) return

        // The urgent extra carries startRefreshPushToken's isForce; when it is false, a token
        // equal to the saved one skips the network call.
        val isUrgent = intent.getBooleanExtra(EXTRA_REFRESH_TOKEN_URGENT, false)
        val sessionStorage = getSessionStorage()
        val savedToken = sessionStorage.getPushToken()
        // refresh only if a refresh is forced or subscribeToken does not match
        if (!isUrgent && token == savedToken) return

        val advertisingId = getAdvertisingId()
        val repository = getContentRepository()
        try {
            // A failed call ends in the catch below.
            val result = repository.registerPushToken(advertisingId, token).blockingGet()
            // The token is saved only on a true result, so after a failed upload the next
            // non-forced refresh still sees a mismatch and uploads again.
            if (result) {
                sessionStorage.savePushToken(token)
            }
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    /**
     * Sends a null token through registerPushToken and clears the saved token once that returns
     * true; without the force flag it does nothing when no token is saved.
     */
    private fun unregisterPushToken(intent: Intent) {
        val isUrgent = intent.getBooleanExtra(EXTRA_REFRESH_TOKEN_URGENT, false)
        val sessionStorage = getSessionStorage()
        val savedToken = sessionStorage.getPushToken()
        if (!isUrgent && savedToken == null) return

        val advertisingId = getAdvertisingId()
        val repository = getContentRepository()

        try {
            val result = repository.registerPushToken(advertisingId, null).blockingGet()
            if (result) {
                sessionStorage.savePushToken(null)
            }
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    private fun refreshPushToken(intent: Intent) {
        // The device registration state picks the branch: registered devices upload the current
        // token, and others send a null token.
        if (getSessionStorage().isDeviceRegistered()) {
            uploadPushToken(intent)
        } else {
            unregisterPushToken(intent)
        }
    }

    private fun loadObretroConfig() {
        try {
            // Catching Throwable rather than Exception also stops Errors rethrown by blockingAwait
            // from leaving the job.
            getObretroRepository().loadObretroConfig().blockingAwait()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    private fun loadDescriptions() {
        try {
            getContentRepository().refreshDescriptions().blockingAwait()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    private fun updateUser() {
        try {
            // ignoreElement discards the returned user, so only the success or failure of the
            // update is awaited.
            getAccountRepository().updateUser().ignoreElement().blockingAwait()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    private fun updateServices() {
        try {
            // The value from getServices is dropped; only its completion is awaited.
            getAccountRepository().getServices(true).ignoreElement().blockingAwait()
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    /**
     * Returns null if the lookup throws or yields no info, and that null is then passed to
     * registerPushToken.
     */
    private fun getAdvertisingId(): String? {
        return try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
            advertisingIdInfo?.id
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val ACTION_REFRESH_PUSH_TOKEN = "com.galbero.natbase.service.ACTION_REFRESH_PUSH_TOKEN"
        private const val ACTION_LOAD_OBRETRO_CONFIG = "com.galbero.natbase.service.ACTION_LOAD_OBRETRO_CONFIG"
        private const val ACTION_UPDATE_SERVICES = "com.galbero.natbase.service.ACTION_UPDATE_SERVICES"
        private const val ACTION_LOAD_DESCRIPTIONS = "com.galbero.natbase.service.ACTION_LOAD_DESCRIPTIONS"
        private const val ACTION_UPDATE_USER = "com.galbero.natbase.service.ACTION_UPDATE_USER"
        private const val EXTRA_REFRESH_TOKEN_URGENT = "EXTRA_REFRESH_TOKEN_URGENT"

        /**
         * Each starter returns null without starting anything when App.instance is null; otherwise
         * it returns the ComponentName from startService.
         */
        fun startUpdateUser() = App.instance?.let {
            val intent = Intent(it, BackgroundJobService::class.java).apply {
                action = ACTION_UPDATE_USER
            }
            return@let it.startService(intent)
        }

        fun startUpdateServices() = App.instance?.let {
            val intent = Intent(it, BackgroundJobService::class.java).apply {
                action = ACTION_UPDATE_SERVICES
            }
            return@let it.startService(intent)
        }

        fun startLoadObretroConfig() = App.instance?.let {
            val intent = Intent(it, BackgroundJobService::class.java).apply {
                action = ACTION_LOAD_OBRETRO_CONFIG
            }
            return@let it.startService(intent)
        }

        fun startLoadDescriptions() = App.instance?.let {
            val intent = Intent(it, BackgroundJobService::class.java).apply {
                action = ACTION_LOAD_DESCRIPTIONS
            }
            return@let it.startService(intent)
        }

        /**
         * Starts {@link #onHandleIntent} and refresh device push token
         *
         * @param isForce if true than token to refresh es forced
         *                else token will be refreshed only when new !== old
         */
        @Suppress("unused")
        fun startRefreshPushToken(isForce: Boolean = false) = App.instance?.let {
            // isForce travels as the urgent extra, which uploadPushToken and unregisterPushToken
            // read back with a default of false.
            it.startService(
                Intent(it, BackgroundJobService::class.java)
                    .setAction(ACTION_REFRESH_PUSH_TOKEN)
                    .putExtra(EXTRA_REFRESH_TOKEN_URGENT, isForce))
        }
    }

}
