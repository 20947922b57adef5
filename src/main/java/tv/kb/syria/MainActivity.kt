/*
 * Shows a grid of the channels stored under allChannel/country/syria in a Firebase Realtime
 * Database, with a navigation drawer and a banner ad. onCreate wires the toolbar, drawer, database
 * reference and grid layout, and onStart calls loadChannels, which builds a fresh
 * FirebaseRecyclerAdapter through initDatabase and hooks the swipe gesture to do the same. The
 * swipe spinner is shared state: initDatabase turns it on, and an empty result or a finished logo
 * load turns it off. Each bound row loads its logo with Picasso, shows the Arabic or the other
 * name by device language, and on tap opens PlayerActivity with the channel name and stream link
 * as extras.
 */
package tv.kb.syria

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import tv.kb.syria.exoplayer.PlayerActivity
import tv.kb.syria.model.Channel

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {


    /**
     * Assigned once in onCreate and read by every initDatabase call; nullable only because it is
     * set after construction.
     */
    private var mDatabase: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        overridePendingTransition(R.anim.fade, R.anim.hold)
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        // Makes the toolbar's drawer icon match whether the drawer is open right now.
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        // A null tint list lets the drawer menu icons keep their own colours.
        nav_view.itemIconTintList = null
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Each child of this node is mapped to a Channel by every adapter built later.
        mDatabase = FirebaseDatabase.getInstance().reference.child("allChannel").child("country").child("syria")
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // The column count is picked once, here, from the screen shape at creation time.
        setGridColumns()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the screen builds a new adapter and registers the
        // refresh listener again.
        loadChannels()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.fade, R.anim.fade_out)
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; the activity is left only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_rate -> {
                // The rate link is the app_link string with this app's package name appended.
                setIntentView(getString(R.string.app_link) + this.packageName)
            }
            R.id.nav_share -> {
                shareApp()
            }
            R.id.nav_site -> {
                val linkRef = getString(R.string.site_link)
                setIntentView(linkRef)
            }
            R.id.nav_page -> {
                val linkPage = getString(R.string.page_link)
                setIntentView(linkPage)
            }
            R.id.nav_about -> {
                about()
            }
            else -> {
            }
        }
        // Every selection, matched or not, closes the drawer, and true marks it as handled.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun about() {
        // Create alert dialog
        // A null parent is passed because the dialog supplies the container for this view.
        @SuppressLint("InflateParams")
        val viewMore = layoutInflater.inflate(R.layout.dialog_about, null)
        val version = viewMore.findViewById<TextView>(R.id.version)
        // Stays null if the lookup fails, and then the version view keeps its layout text while
        // the dialog still opens.
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (packageInfo != null){
            val versionName = packageInfo.versionName.toString()
            // For example, a version string "Version" and a versionName "1.2" give "Version 1.2".
            val versionText = getString(R.string.version)+" $versionName"
            version.text = versionText
        }
        aboutApp(viewMore)
    }

    private fun setIntentView(link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    private fun aboutApp(viewMore: View) {
        // The dialog uses the R.style.Dialog theme and shows the inflated about view as its whole
        // content.
        val builder = AlertDialog.Builder(this@MainActivity, R.style.Dialog)
        builder.setView(viewMore)
        val alert = builder.create()
        alert.show()
    }

    private fun shareApp() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.send_message))
        // Wrapping the intent in a chooser shows the app picker each time, titled by share_using.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)))

    }

    // 8 columns in landscape, 4 in portrait
    private fun setGridColumns() {
        try {
            // Raw pixel sizes decide the layout: a 1920×1080 screen gets 8 columns, while
            // 1080×1920 or a square screen gets 4.
            if (this.resources.displayMetrics.widthPixels > this.resources.displayMetrics.heightPixels) {
                recyclerView.layoutManager = GridLayoutManager(this, 8)
            } else {
                recyclerView.layoutManager = GridLayoutManager(this, 4)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadChannels() {
        initDatabase()
        // A pull rebuilds the whole adapter through initDatabase rather than only re-reading the
        // data.
        layout_swipper.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                initDatabase()
                layout_swipper.isEnabled = true
                layout_swipper.isRefreshing = true
            }
        })
    }

    /**
     * Holds the views of one row_grid item, found once when the row is created and reused on every
     * bind.
     */
    inner class ChannelViewHolder(mView: View):RecyclerView.ViewHolder(mView){
         internal val mLogo: ImageView = mView.findViewById(R.id.mLogo)
         internal val name: TextView = mView.findViewById(R.id.mNameFr)
         internal val nameAr: TextView = mView.findViewById(R.id.mNameAr)
         internal val root: LinearLayout = mView.findViewById(R.id.root)
    }

    /**
     * Builds a new adapter on every call (each onStart and each swipe), stops the listener of the
     * adapter the list had and replaces it. mDatabase must already be set by onCreate, or the !!
     * below throws.
     */
    private fun initDatabase() {
        recyclerView.visibility = View.VISIBLE
        layout_swipper.isEnabled = true
        // The spinner stays on until onDataChanged finds no items or a logo callback runs.
        layout_swipper.isRefreshing = true

        val options = FirebaseRecyclerOptions.Builder<Channel>()
            .setQuery(mDatabase!!, Channel::class.java)
            .build()

        val firebaseRecyclerAdapter = object : FirebaseRecyclerAdapter<Channel, ChannelViewHolder>(
            options
        ){
            override fun
                    onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_grid, parent, false)
                return ChannelViewHolder(view)
            }
            // With no channels no logo loads, so the spinner stops here.
            override fun onDataChanged() {
                if (itemCount == 0) layout_swipper.isRefreshing = false
            }
            override fun onBindViewHolder(holder: ChannelViewHolder, position: Int, model: Channel) {
                // Read at bind time, so the click listener below opens the link this row held when
                // it was bound.
                val link = model.link
                val urlLogo = model.logo
                try {
                    // Any exception from the load is printed and swallowed, so the name and click
                    // handler are still set for the row.
                    Picasso.with(this@MainActivity)
                        .load(urlLogo)
                        .into(holder.mLogo, object : Callback {
                            // The refresh spinner stops once a logo loads or fails.
                            override fun onSuccess() {
                                layout_swipper.isRefreshing = false
                            }

                            // On failure the same URL is tried once more, with no callback.
                            override fun onError() {
                                layout_swipper.isEnabled = true
                                layout_swipper.isRefreshing = false
                                Picasso.with(this@MainActivity)
                                    .load(urlLogo)
                                    .into(holder.mLogo)
                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val locale = Locale.getDefault()
                val language = locale.language
                // For the language codes ar, fa and ku the Arabic name is shown and the other name
                // hidden; any other locale takes the else branch.
                if (language == "ar" || language == "fa" || language == "ku") {
                    holder.name.visibility = View.GONE
                    holder.nameAr.text = model.nameAr //nameAr
                    holder.root.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // A missing link, or one of five characters or fewer, is ignored, so
                            // tapping that row does nothing.
                            if (!link.isNullOrEmpty()) {
                                if (link.length > 5) {
                                    val channelNameStream = model.nameAr
                                    val channelLink = link
                                    val intent = Intent(this@MainActivity, PlayerActivity::class.java)
                                    intent.putExtra("channelName", channelNameStream)
                                    intent.putExtra("linkStream", channelLink)
                                    // The intent names PlayerActivity explicitly, so this action
                                    // string is only data for the player, not what picks the
                                    // receiver.
                                    intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                                    startActivity(intent)
                                }
                            }
                        }
                    })
                } else {
                    holder.nameAr.visibility = View.GONE
                    holder.name.text = model.name //nameFr
                    holder.root.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Same link rule as the Arabic branch, but the player gets model.name
                            // as the channel name.
                            if (!link.isNullOrEmpty()) {
                                if (link.length > 5) {
                                    val channelNameStream = model.name
                                    val channelLink = link
                                    val intent = Intent(this@MainActivity, PlayerActivity::class.java)
                                    intent.putExtra("channelName", channelNameStream)
                                    intent.putExtra("linkStream", channelLink)
                                    intent.action = "com.google.android.exoplayer.demo.action.VIEW"
                                    startActivity(intent)
                                }
                            }
                        }
                    })
                }

            }
        }


        // The new adapter starts listening before the old one is stopped and swapped out, so the
        // list never sits without a listening adapter.
        firebaseRecyclerAdapter.startListening()
        firebaseRecyclerAdapter.notifyDataSetChanged()
        (recyclerView.adapter as FirebaseRecyclerAdapter<*, *>?)?.stopListening()
        recyclerView.adapter = firebaseRecyclerAdapter
    }

}
