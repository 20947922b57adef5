/*
 * Application subclass that, at process start, swaps the four system typeface slots for one
 * bundled font, builds an HTTP user-agent string and opens a Firebase Realtime Database root
 * reference with disk persistence. Its factory methods then give players data sources that share
 * that user agent.
 */
package tv.kb.syria.exoplayer;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import tv.kb.syria.utils.FontsOverride;

public class App extends Application {
    /**
     * Set only in onCreate, so the HTTP factory must not be built before the application is
     * created.
     */
    private String userAgent;
    private DatabaseReference mDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        FontsOverride.INSTANCE.setDefaultFont(this, "DEFAULT", "fonts/capriola.ttf");
        FontsOverride.INSTANCE.setDefaultFont(this, "MONOSPACE", "fonts/capriola.ttf");
        FontsOverride.INSTANCE.setDefaultFont(this, "SERIF", "fonts/capriola.ttf");
        FontsOverride.INSTANCE.setDefaultFont(this, "SANS_SERIF", "fonts/capriola.ttf");

        userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayerDemo");
        if (mDatabase == null) {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            // Firebase requires this before any other use of the database instance, so it precedes
            // getReference.
            db.setPersistenceEnabled(true);
            mDatabase = db.getReference();
        }
    }

    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        // The outer factory reads local, asset and content URIs itself and hands http(s) URIs to
        // the HTTP factory.
        return new DefaultDataSourceFactory(App.this, listener, buildHttpDataSourceFactory(listener));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    public boolean useExtensionRenderers() {
        return false;
    }

}
