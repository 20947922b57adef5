/*
 * Plays one channel's stream, taking its title and link from the starting intent. onCreate
 * inflates the layout, sets the title and hands the activity to adMobAds. onStart builds a fresh
 * player each time, asking App whether to use extension renderers and for the data source factory,
 * which shares the bandwidth meter with the player. onStop detaches and releases it, so a live
 * player exists only between onStart and onStop. Back calls the interstitial before leaving.
 */
package tv.kb.syria.exoplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import tv.kb.syria.R;
import tv.kb.syria.ads.AdMobAds;
import tv.kb.syria.helpers.Const;

public class PlayerActivity extends AppCompatActivity {
    private final AdMobAds adMobAds = new AdMobAds();
    private PlayerView playerView;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        setTitle(getIntent().getStringExtra(Const.CHANNEL_NAME));
        adMobAds.initialAdMob(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cast needs the manifest's application class to be App; any other class throws
        // ClassCastException here.
        App app = (App) getApplication();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(
                app.useExtensionRenderers() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        // The bandwidth meter hears of every transfer, so it adapts the quality of HLS streams.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        // A new player is built on every start because onStop releases the previous one, and a
        // released player cannot be reused.
        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setBandwidthMeter(bandwidthMeter)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(app.buildDataSourceFactory(bandwidthMeter)))
                .build();
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra(Const.LINK_STREAM)));
        player.setPlayWhenReady(true);
        // Play-when-ready is set before prepare, so playback begins as soon as enough is buffered,
        // with no later play call.
        player.prepare();
        playerView.setPlayer(player);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view lets go of the player before it is released.
        playerView.setPlayer(null);
        // Never null here: onStart always runs before onStop and sets it.
        player.release();
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which finishes the activity; PlayerActivityTest shows
        // that Back still finishes at once when no interstitial has loaded.
        adMobAds.showInterstitialAd();
        super.onBackPressed();
    }
}
