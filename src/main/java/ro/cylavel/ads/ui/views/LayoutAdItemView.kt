/*
 * Base for the list, grid and gallery ad views. Its init inflates the given layout into this view
 * and fills AdItemView's view fields. Each subclass's setContent then calls setCommonContent and,
 * when it shows a single image, loadThumbnail.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.view.View
import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.utilities.network.ImageLoaderUtils

/**
 * An AdItemView inflated from a row layout holding the ids image, video, favorite, promoted,
 * valid_phone, title, price, date and courier.
 */
abstract class LayoutAdItemView(context: Context, layoutRes: Int) : AdItemView(context) {

    init {
        // Inflation must come before the lookups, because the ids exist only once the layout is
        // inside this view.
        View.inflate(context, layoutRes, this)
        image = findViewById(R.id.image)
        video = findViewById(R.id.video)
        favorite = findViewById(R.id.favorite)
        promoted = findViewById(R.id.promoted)
        validPhoneIcon = findViewById(R.id.valid_phone)
        title = findViewById(R.id.title)
        price = findViewById(R.id.price)
        date = findViewById(R.id.date)
        courierIcon = findViewById(R.id.courier)
    }

    /**
     * Texts, badges and the favourite star; a tap on the star goes to the listener, which reports
     * the new state back.
     */
    protected fun setCommonContent(ad: Ad, isMyAd: Boolean, listener: OnAdItemViewActionsListener?) {
        setBasicInfo(ad)
        setVideoVisibility(ad.hasVideo())
        setPromotionVisibility(ad.isPromoted)
        setValidPhoneVisibility(ad.hasValidPhone())
        setCourierVisibility(ad.hasCourier())
        setFavoriteIcon(ad.isFav, isMyAd)
        // The star's listener is replaced on every bind, so it acts on the ad now shown. With no
        // listener, a tap does nothing.
        favorite.setOnClickListener {
            listener?.toggleFavorite(ad, object : UpdateFavoriteIconListener {
                override fun updateFavoriteIconListener(state: Boolean) {
                    // The ad object is updated as well as the icon, so a later rebind shows the
                    // new state.
                    ad.isFav = state
                    setFavoriteIcon(state, isMyAd)
                }
            })
        }
    }

    protected fun loadThumbnail(ad: Ad, resizeThumb: Boolean) {
        ImageLoaderUtils.loadImage(context, ad.firstImage, image, resizeThumb)
    }
}
