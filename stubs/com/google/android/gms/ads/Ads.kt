/*
 * Stand-in for AdMob (com.google.android.gms.ads), an ad service that is not rebuilt here. It has
 * only the members that the app calls and talks to no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
