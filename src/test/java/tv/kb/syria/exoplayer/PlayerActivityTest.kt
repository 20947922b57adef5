/*
 * Starts PlayerActivity on a local HTTP server that records each request's User-Agent and answers
 * 404. The title and media item must come from the intent extras, and the recorded user agent must
 * begin "ExoPlayerDemo/". This shows the stream is fetched through the app's data source factory.
 * Back then finishes the activity.
 */
package tv.kb.syria.exoplayer

import android.content.Intent
import com.google.android.exoplayer2.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.kb.syria.R
import tv.kb.syria.helpers.Const
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @Test
    fun playsTheChannelThroughTheAppsDataSource() {
        // offer on a full queue drops the value rather than blocking the server thread.
        val userAgents = ArrayBlockingQueue<String>(8)
        // Port 0 lets the system pick a free port, read back below for the link.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") {
            userAgents.offer(it.requestHeaders.getFirst("User-Agent"))
            // A length of -1 means no body; playback fails, but the header is already recorded.
            it.sendResponseHeaders(404, -1)
            it.close()
        }
        server.start()
        val link = "http://localhost:${server.address.port}/live.m3u8"
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra(Const.CHANNEL_NAME, "News").putExtra(Const.LINK_STREAM, link)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals("News", activity.supportActionBar!!.title)
        val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
        assertEquals(link, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Waits up to ten seconds for the player's loader; with no request, poll returns null and
        // the !! fails the test.
        assertTrue(userAgents.poll(10, TimeUnit.SECONDS)!!.startsWith("ExoPlayerDemo/"))
        server.stop(0)
        // The interstitial never loaded, so Back leaves at once.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
