/*
 * Finds the service that the manifest registers for com.google.firebase.MESSAGING_EVENT instead of
 * naming its class, then feeds it two messages. A data-only message must post nothing. A message
 * with a notification part must post exactly one notification, with its title and body, on a
 * channel whose id is app_name, opening MainActivity.
 */
package tv.kb.syria.helpers

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.kb.syria.MainActivity
import tv.kb.syria.R

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @Test
    fun messagePostsANotificationThatOpensMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        // single() fails the test if no service or more than one handles the action.
        val registered = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0
        ).single().serviceInfo.name
        // The class name comes from the manifest, so the cast cannot be checked.
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.setupService(Class.forName(registered) as Class<FirebaseMessagingService>)
        // A data-only message shows nothing.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("channel", "News") }))
        val message = Bundle()
        // RemoteMessage reads its notification part from the gcm.n.* keys, and gcm.n.e set to 1
        // marks the message as carrying one.
        message.putString("gcm.n.e", "1")
        message.putString("gcm.n.title", "Title")
        message.putString("gcm.n.body", "Body")
        service.onMessageReceived(RemoteMessage(message))
        val manager = shadowOf(app.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(app.getString(R.string.app_name), manager.notificationChannels.single().id)
        // single() also proves the earlier data-only message posted nothing.
        val notification = shadowOf(manager.allNotifications.single())
        assertEquals("Title", notification.contentTitle)
        assertEquals("Body", notification.contentText)
        // The shadow keeps the intent the PendingIntent was made from, so its target can be
        // checked.
        val opens = shadowOf(manager.allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }
}
