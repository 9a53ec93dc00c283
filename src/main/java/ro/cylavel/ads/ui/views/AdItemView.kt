/*
 * Base class for ad list item views. It declares the child views, which subclasses must assign,
 * and setters that turn flags from an Ad into visibility, text and the favourite star. Subclasses
 * fill the whole item in setContent, and setBasicInfo can fill title, date and price. User actions
 * go out through OnAdItemViewActionsListener. For a favourite toggle, the listener also receives
 * an UpdateFavoriteIconListener that takes the new state.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ro.cylavel.R
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.courier.ui.views.CourierIconView

abstract class AdItemView: FrameLayout {
	
	/**
	 * None of these are assigned in this class, so a subclass must set them before any setter
	 * runs; otherwise access throws UninitializedPropertyAccessException.
	 */
	protected lateinit var image: ImageView
	protected lateinit var video: ImageView
	protected lateinit var favorite: ImageView
	protected lateinit var promoted: ImageView
	protected lateinit var validPhoneIcon: ImageView

	protected lateinit var title: TextView
	protected lateinit var price: TextView
	protected lateinit var date: TextView

	protected lateinit var courierIcon : CourierIconView

	constructor(context: Context): super(context)
	constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

	/**
	 * The user's own ads hide the star. Otherwise isFavorite picks the filled or the outline star
	 * drawable.
	 */
	fun setFavoriteIcon(isFavorite: Boolean, isMyAd: Boolean) {
		if (isMyAd) {
			favorite.visibility = View.GONE
		} else {
			favorite.visibility = View.VISIBLE
			val drawable: Drawable?
			if (isFavorite) {
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite_selected, null)
			} else {
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_favorite, null)
			}
			// Either drawable is tinted with color_star using SRC_IN, so only its shape shows in
			// that colour. If the drawable cannot be resolved, the previous image stays.
			if (drawable != null) {
				drawable.setColorFilter(ResourcesCompat.getColor(resources, R.color.color_star, null), PorterDuff.Mode.SRC_IN)
				favorite.setImageDrawable(drawable)
			}
		}
	}

	fun setPromotionVisibility(isPromoted: Boolean) {
		// These setters use GONE, not INVISIBLE, so a hidden icon takes no space in the layout.
		promoted.visibility = if (isPromoted) View.VISIBLE else View.GONE
	}

	fun setValidPhoneVisibility(hasValidPhone: Boolean) {
		validPhoneIcon.visibility = if (hasValidPhone) View.VISIBLE else View.GONE
	}

	fun setCourierVisibility(hasCourier: Boolean) {
		courierIcon.visibility = if (hasCourier) View.VISIBLE else View.GONE
	}

	protected fun setBasicInfo(ad: Ad) {
		title.text = ad.title
		date.text = ad.date
		price.text = ad.priceCombined
	}

	fun setVideoVisibility(hasVideo: Boolean) {
		video.visibility = if (hasVideo) View.VISIBLE else View.GONE
	}

	/**
	 * Takes a raw View visibility constant and, unlike setFavoriteIcon, leaves the drawable as it
	 * is.
	 */
	fun setFavoriteIconVisibility(visibility: Int) {
		favorite.visibility = visibility
	}

	/**
	 * By default the thumbnail is resized and there is no action listener or image click listener.
	 */
	abstract fun setContent(ad: Ad, isMyAd: Boolean, resizeThumb: Boolean = true, onContactActionsListener: OnAdItemViewActionsListener? = null, onImageClickListener: OnClickListener? = null)

	interface UpdateFavoriteIconListener {
		fun updateFavoriteIconListener(state: Boolean)
	}

	interface OnAdItemViewActionsListener {
		fun toggleFavorite(ad: Ad, updateFavoriteIconListener: UpdateFavoriteIconListener)
		fun share(ad: Ad)
		fun call(ad: Ad)
		fun message(ad: Ad)
	}
}
