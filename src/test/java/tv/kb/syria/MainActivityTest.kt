/*
 * Robolectric tests of MainActivity reading channels from a temporary JSON file. write wraps raw
 * channel entries under allChannel/country/syria and names the file in the "firebase.database"
 * property. open writes the four default channels, builds the activity and runs the main looper so
 * posted database callbacks reach the grid. The tests then read labels through rowLabels and check
 * columns, refresh, taps, the Arabic labels, drawer actions and Back.
 */
package tv.kb.syria

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.firebase.ui.database.FirebaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.kb.syria.exoplayer.App
import tv.kb.syria.exoplayer.PlayerActivity
import java.io.File
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val database = File.createTempFile("database", ".json")
    /**
     * Keys "9" and "10" sort as integers (9 before 10) ahead of "a" and "b". Only "10" and "b"
     * carry nameAr. "9" has the link "short" and "a" has no link, so those taps must open nothing.
     */
    private val channels = listOf(
        """"b": {"name": "Bee", "nameAr": "نحلة", "link": "https://example.com/bee.m3u8"}""",
        """"10": {"name": "Ten", "nameAr": "عشرة", "link": "https://example.com/ten.m3u8"}""",
        """"9": {"name": "Nine", "link": "short"}""",
        """"a": {"name": "A"}"""
    )

    @After
    fun tearDown() {
        // The default locale is process-wide, so the Arabic test would leak into later tests
        // without this.
        Locale.setDefault(Locale.US)
        database.delete()
    }

    private fun write(channels: List<String>) {
        // joinToString's default ", " separator keeps the fragments a valid JSON object, e.g. two
        // entries become {"syria": {e1, e2}} inside the wrapper.
        database.writeText("""{"allChannel": {"country": {"syria": {${channels.joinToString()}}}}}""")
        // Each listener added afterwards reads the file anew, so rewriting it before a refresh
        // shows new rows.
        System.setProperty("firebase.database", database.path)
    }

    private fun open(): MainActivity {
        write(channels)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Callbacks reach the grid through Handler.post on the paused main looper; idling 100 ms runs
     * them and anything they schedule.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun startsWithTheAppFontAndTheToolbar() {
        val activity = open()
        assertTrue(activity.application is App)
        // Passes only if Typeface.SERIF has been loaded from the asset fonts/capriola.ttf by the
        // time the activity is up.
        assertEquals("fonts/capriola.ttf", shadowOf(Typeface.SERIF).fontDescription.familyName)
        assertEquals(activity.getString(R.string.app_name), activity.toolbar.title)
    }

    @Test
    fun gridShowsChannelsInKeyOrderAndRefreshes() {
        val activity = open()
        // Integer keys first in numeric order (9, 10), then a and b as strings.
        assertEquals(listOf("Nine", "Ten", "A", "Bee"), rowLabels(activity))
        // Portrait gives four columns; landscapeHasEightColumns checks eight.
        assertEquals(4, (activity.recyclerView.layoutManager as GridLayoutManager).spanCount)
        // Kept to show below that a refresh leaves this adapter no longer listening.
        val first = activity.recyclerView.adapter as FirebaseRecyclerAdapter<*, *>
        write(channels + """"c": {"name": "Sea"}""")
        // The refresh listener is only held in a private field, so it is reached by reflection; if
        // the field is renamed, getDeclaredField throws NoSuchFieldException.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        refresh.isAccessible = true
        (refresh.get(activity.layout_swipper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        // "c" is a string key, so it sorts after "b".
        assertEquals(listOf("Nine", "Ten", "A", "Bee", "Sea"), rowLabels(activity))
        assertFalse(first.snapshots.isListening)
    }

    @Test
    fun landscapeHasEightColumns() {
        // Set before open so the activity inflates the landscape resources.
        RuntimeEnvironment.setQualifiers("land")
        assertEquals(8, (open().recyclerView.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun tapOpensThePlayerOnlyForALongLink() {
        val activity = open()
        // Rows 0 and 2 are Nine (link "short") and A (no link).
        for (i in listOf(0, 2)) activity.recyclerView.getChildAt(i).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.recyclerView.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("Ten", intent.getStringExtra("channelName"))
        assertEquals("https://example.com/ten.m3u8", intent.getStringExtra("linkStream"))
    }

    @Test
    fun arabicShowsAndPassesNameAr() {
        Locale.setDefault(Locale("ar"))
        val activity = open()
        // rowLabels takes the first shown TextView, so channels without nameAr show an empty label
        // in Arabic while the key order stays the same.
        assertEquals(listOf("", "عشرة", "", "نحلة"), rowLabels(activity))
        activity.recyclerView.getChildAt(1).performClick()
        assertEquals("عشرة", shadowOf(activity).nextStartedActivity.getStringExtra("channelName"))
    }

    @Test
    fun drawerSharesRatesAndShowsAbout() {
        val activity = open()
        // Fires the drawer item as a tap would.
        activity.nav_view.menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.send_message), share.getStringExtra(Intent.EXTRA_TEXT))
        activity.nav_view.menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(activity.getString(R.string.app_link) + "tv.kb.syria", shadowOf(activity).nextStartedActivity.dataString)
        activity.nav_view.menu.performIdentifierAction(R.id.nav_about, 0)
        assertEquals("Version 1.0", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.version).text)
    }

    @Test
    fun backClosesAnOpenDrawerFirst() {
        val activity = open()
        // No animation, so the drawer is fully open before Back.
        activity.drawer_layout.openDrawer(GravityCompat.START, false)
        idle()
        activity.onBackPressed()
        // The drawer slides shut as it is drawn, and Robolectric draws nothing: step the slide here.
        repeat(10) {
            idle()
            activity.drawer_layout.computeScroll()
        }
        assertFalse(activity.drawer_layout.isDrawerOpen(GravityCompat.START))
        // Back was spent on closing the drawer, so the activity stays.
        assertFalse(activity.isFinishing)
    }
}
