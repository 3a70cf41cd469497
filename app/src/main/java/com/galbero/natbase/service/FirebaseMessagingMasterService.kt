package com.galbero.natbase.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.galbero.natbase.ui.activity.main.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ru.nat.ektb4.R

/**
 * Service will receive any data message (from PUSH) and show it as a notification.
 */
class FirebaseMessagingMasterService : FirebaseMessagingService() {

    companion object {
        /**
         * Shared by the channel setup and every notification, so changing it leaves the old
         * channel registered.
         */
        private const val CHANNEL_COMMON_ID = "tele2tv_common"
        /**
         * One fixed id, so each new push replaces the notification shown before it.
         */
        private const val COMMON_NOTIFICATION_ID = 1000

        /**
         * On API 26+ this must run before any notification is posted, or notifications on this
         * channel are not shown. Repeated calls keep the existing channel.
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                val name = context.getString(R.string.notification_channel_common_name)
                val description = context.getString(R.string.notification_channel_common_description)
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_COMMON_ID, name, importance)
                channel.description = description
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        handleDataMessage(message)
    }


    private fun handleDataMessage(message: RemoteMessage): Boolean {

        val data = message.data
        // Messages without both title and body are dropped, while deeplink is optional.
        if (!data.containsKey("title") || !data.containsKey("body")) return false

        val title:String? = data["title"]
        val body:String? = data["body"]
        val deeplink:String? = data["deeplink"]
        if (title.isNullOrEmpty() || body.isNullOrEmpty()) return false

        showNotification(title, body, deeplink)

        return true
    }

    private fun showNotification(title: String?, body: String?, deeplink: String?) {

        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and discards the existing
        // back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        if (!TextUtils.isEmpty(deeplink)) {
            try {
                intent.data = Uri.parse(deeplink)
            } catch (e: Exception) {
                // an invalid deeplink is ignored
            }
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused with
        // its extras updated. API 31+ also needs the mutability stated.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        // The priority applies only below API 26, and newer versions use the channel importance.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_COMMON_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(COMMON_NOTIFICATION_ID, notificationBuilder.build())
    }
}
