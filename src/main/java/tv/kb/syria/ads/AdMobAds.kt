/*
 * Wraps one full-screen interstitial ad. initialAdMob initializes the Mobile Ads SDK, creates the
 * interstitial and starts one load. showInterstitialAd later shows it only if that load has
 * finished, and otherwise just logs.
 */
package tv.kb.syria.ads

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class AdMobAds {
    /**
     * Stays null until initialAdMob runs, and each call to initialAdMob replaces it with a new
     * interstitial that is still loading.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Must run before showInterstitialAd, which dereferences the interstitial this creates and
     * starts loading.
     */
    fun initialAdMob(context: Context) {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
    }

    fun showInterstitialAd() {
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
    }

}
