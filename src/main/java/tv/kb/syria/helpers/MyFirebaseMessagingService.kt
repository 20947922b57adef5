/*
 * Turns incoming Firebase Cloud Messaging notification payloads into a system notification.
 * onMessageReceived filters by payload and SDK level. sendNotification then makes sure the channel
 * exists and posts a notification that opens MainActivity when tapped. Because every post uses the
 * same id, a new message replaces the one still on screen.
 */
package tv.kb.syria.helpers

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import tv.kb.syria.MainActivity
import tv.kb.syria.R

/**
 * Suppresses lint's check that this service is declared in the manifest.
 */
@SuppressLint("Registered")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Title and body are read from the message's notification payload; a message without one, or
     * any message below SDK 19, is only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "Notification Received!")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && remoteMessage.notification != null)
            sendNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body)
    }

    private fun sendNotification(title: String?, body: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed when the notification opens it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The app name serves as both the channel id and the channel's visible name.
        val channelId = getString(R.string.app_name)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Android 8 and later drop a notification whose channel was never created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so running this for every message keeps one channel.
            notificationManager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With the fixed id 0, each new message replaces the previous notification.
            // FLAG_ONE_SHOT lets the tap intent be sent only once.
            notificationManager.notify(
                0,
                NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(title)
                    .setContentText(body).setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(
                        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
                    ).build()
            )
        }
    }

    companion object {
        private val TAG = "MyFirebaseMsgService"
    }
}
