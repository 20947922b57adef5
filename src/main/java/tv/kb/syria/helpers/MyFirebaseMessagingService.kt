package tv.kb.syria.helpers

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import tv.kb.syria.MainActivity
import tv.kb.syria.R

@SuppressLint("Registered")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Title and body are read from the message's notification payload; a message without one, or
     * any message below SDK 19, is only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "Notification Received!")

        if (Build.VERSION.SDK_INT >= 19 && remoteMessage.notification != null)
            sendNotification(remoteMessage!!.notification!!.title, remoteMessage.notification!!.body)
    }

    @SuppressLint("WrongConstant")
    private fun sendNotification(str: String?, str2: String?) {
        val context: Context = this
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(67108864)
        // The app name doubles as the channel id passed to the builder.
        val string: String = this.getString(R.string.app_name)
        // Android 8 and later drop a notification whose channel was never created.
        if (Build.VERSION.SDK_INT >= 26)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(string, string, NotificationManager.IMPORTANCE_DEFAULT))
        // The id is always 0, so each message replaces the previous one. The pending intent opens
        // MainActivity once, and tapping dismisses the notification.
        if (Build.VERSION.SDK_INT >= 19) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                0,
                NotificationCompat.Builder(context, string).setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(str as CharSequence?)
                    .setContentText(str2 as CharSequence?).setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(2))
                    .setContentIntent(
                        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
                    ).build()
            )
        }
    }

    companion object {
        private val TAG = "MyFirebaseMsgService"
    }
}
