/*
 * Creates AdMob banner views. One is a medium-rectangle banner added into a given container. The
 * other is inflated from a layout and returned for the caller to place. Each call builds a new
 * view and sends a fresh ad request.
 */
package ro.cylavel.advertise

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import ro.cylavel.R

object AdsUtils {

    fun loadAdDetailsBanner(context: Context?, adWrapperView: ViewGroup?) {
        if (context == null || adWrapperView == null) {
            return
        }
        val adView = AdView(context)
        val adSize = AdSize.MEDIUM_RECTANGLE
        adView.adSize = adSize
        adView.adUnitId = context.getString(R.string.banner_ad_unit_id_300x250)
        // Loading and attaching are posted to the wrapper's message queue, so they run after the
        // current UI work. The size and unit ID are set beforehand, before loadAd is called.
        adWrapperView.post {
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adWrapperView.addView(adView)
        }
    }

    fun createAdsListBanner(context: Context?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        // The layout's root must be an AdView, or the cast throws. Because attachToRoot is false,
        // the returned view is not yet added to parent.
        return (inflater.inflate(R.layout.banner_list_item, parent, false) as AdView).apply {
            val adRequest = AdRequest.Builder().build()
            loadAd(adRequest)
        }
    }
}
