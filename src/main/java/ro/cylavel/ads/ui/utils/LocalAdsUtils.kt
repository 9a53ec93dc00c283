/*
 * Supplies local ad objects. Detail requests and random requests both get the same bundled 300x250
 * drawable ad, list requests get null, and ads described by the API are built from the URLs they
 * pass in.
 */
package ro.cylavel.ads.ui.utils

import kotlin.jvm.JvmStatic

import ro.cylavel.R
import ro.cylavel.ads.data.model.LocalAd

object LocalAdsUtils {

    @JvmStatic
	fun getLocalAdForDetail(forceWebView: Boolean): LocalAd? {
        return generateDrawableAd300x250()
    }

    fun getLocalAdForList() : LocalAd? {
        return null
    }

    @JvmStatic
    fun getRandomAd300x250() : LocalAd{
        return generateDrawableAd300x250()
    }

    fun generateDrawableAd300x250() : LocalAd{
        val localAdUrl = "ro.homezz"
        val localAdAssetUrl = R.drawable.local_ad_300x250
        return LocalAd(localAdUrl, localAdAssetUrl)
    }

    /**
     * Unlike the drawable ad, this passes showInWebView on to LocalAd.
     */
    fun generateLocalAdFromApi(adUrl: String, adAssetUrl: String, showInWebView: Boolean): LocalAd {
        return LocalAd(adUrl, adAssetUrl, showInWebView)
    }

}
