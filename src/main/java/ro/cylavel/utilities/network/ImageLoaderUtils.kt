/*
 * Loads remote images into ImageViews through one lazily built Picasso instance whose OkHttp
 * client adds an Authorization header to every request. With no URL, loadImage falls back to a
 * placeholder. Otherwise it builds a request, optionally resizes it, applies a loading placeholder
 * and a transformation, and hands it to Picasso with or without a callback. The shared Picasso
 * instance is the only state kept between calls.
 */
package ro.cylavel.utilities.network

import android.content.Context
import android.util.Base64
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import ro.cylavel.App
import ro.cylavel.R

/**
 * Image loader utilities
 */
object ImageLoaderUtils {
    private var sharedPicasso: Picasso? = null

    fun resizeFavoriteAdItemView(): Boolean {
        return true
    }

    fun resizeFavoriteSearchAdGridItemView(): Boolean {
        return true
    }

    fun resizeMessageListItemView(): Boolean {
        return true
    }

    /**
     * Load image.
     * @param context
     * @param imageUrl
     * @param imageView
     * @param withResize
     * @param transform
     * @param loadingPlaceholderRes
     * @param placeholderRes
     * @param callback
     */
    @Synchronized
    fun loadImage(
            context: Context?,
            imageUrl: String?,
            imageView: ImageView?,
            withResize: Boolean = true,
            transform: Transformation? = null,
            loadingPlaceholderRes: Int? = null,
            placeholderRes: Int? = null,
            callback: Callback? = null
    ) {
        // Nothing to load into
        if (context == null || imageView == null) return

        // No image url, show the placeholder if there is one
        if (imageUrl.isNullOrEmpty()) {
            placeholderRes?.let {
                try {
                    // A missing resource throws and is only logged; with placeholderRes null, the
                    // view keeps whatever image it already showed.
                    imageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources, placeholderRes, null))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return
        }

        // One OkHttp client and one Picasso instance are built on the first call and reused. Because the
        // method is @Synchronized, concurrent calls run one at a time.
        val picasso = sharedPicasso ?: run {
            val client = OkHttpClient().newBuilder()
                    .addInterceptor(Interceptor { chain ->
                        val authToken = Base64.encodeToString(
                                String.format("%s:%s", App.getAppContext().getString(R.string.usr_neg), App.getAppContext().getString(R.string.pas_neg)).toByteArray(),
                                Base64.DEFAULT)
                        // Base64.DEFAULT breaks its output with newline characters, which are not
                        // allowed inside a header value, so they are stripped here.
                        val basicAuth = String.format("Basic %s", authToken).replace("\n", "")

                        // header() replaces any Authorization value already set, and the values
                        // are read from App's context on every request, not from the caller's
                        // context.
                        val request = chain.request()
                                .newBuilder()
                                .header("Authorization", basicAuth)
                                .build()
                        chain.proceed(request)
                    }).build()

            // The application context is used so the cached instance does not hold on to the first
            // caller's Activity.
            Picasso.Builder(context.applicationContext)
                    .downloader(OkHttp3Downloader(client))
                    .build()
                    .also { sharedPicasso = it }
        }

        val requestCreator = picasso
                .load(imageUrl)

        when (withResize) {
            // This center-crops to 800x600, but onlyScaleDown skips upscaling: a 4000x3000 photo
            // is scaled down and cropped, while a 400x300 one is left at its own size.
            true -> requestCreator.centerCrop()
                    .resize(800, 600)
                    .onlyScaleDown()

            else -> {
            }
        }

        loadingPlaceholderRes?.let {
            try {
                requestCreator.placeholder(ResourcesCompat.getDrawable(context.resources, loadingPlaceholderRes, null))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        transform?.let { requestCreator.transform(it) }

        when (callback) {
            null -> requestCreator.into(imageView)
            else -> requestCreator.into(imageView, callback)
        }

    }
}
