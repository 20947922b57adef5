package tv.kb.syria

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tv.kb.syria.exoplayer.PlayerActivity
import java.io.File

/**
 * The app's start, named by the README's start command and left out of the test run: Robolectric
 * builds MainActivity with the manifest's App as Android does, and the main looper runs. It prints
 * the label of each row that the grid shows and writes target/start.png, then target/drawer.png
 * with the drawer open. With -Dtap=LABEL it then taps that row, prints the title and link of the
 * player that opens, lets it play for two seconds and writes target/player.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        rowLabels(activity).forEach(::println)
        screenshot(activity, "start")
        activity.drawer_layout.openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(activity, "drawer")
        val tap = System.getProperty("tap") ?: return
        activity.drawer_layout.closeDrawer(GravityCompat.START, false)
        activity.recyclerView.getChildAt(rowLabels(activity).indexOf(tap)).performClick()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        println("${player.title}: " + player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem!!.playbackProperties!!.uri)
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(player, "player")
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The label that each row of the grid shows. */
fun rowLabels(activity: MainActivity) = (0 until activity.recyclerView.childCount).map { i ->
    val row = activity.recyclerView.getChildAt(i)
    listOf(R.id.mNameFr, R.id.mNameAr).map { row.findViewById<TextView>(it) }.first { it.isShown }.text.toString()
}
