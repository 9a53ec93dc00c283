/*
 * Shows one extra service as a row inflated from extra_service_view. The row has an image, or the
 * title in its place, plus an optional description and sub-description. setContent sets the texts,
 * then loads the image URL through ImageLoaderUtils. A Picasso Callback then swaps the title for
 * the image on success, or keeps the title on error.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Callback

import ro.cylavel.R
import ro.cylavel.ads.data.model.ExtraService
import ro.cylavel.utilities.network.ImageLoaderUtils

class ExtraServiceView : ConstraintLayout {

    /**
     * These are non-null vals, and each constructor repeats the same inflate and lookups to assign
     * them.
     */
    private val image: ImageView
    private val title: TextView
    private val description: TextView
    private val subDescription: TextView

    constructor(context: Context): super(context) {
        // inflate attaches the layout to this view, so the findViewById calls below search the
        // inflated children.
        inflate(context, R.layout.extra_service_view, this)
        image = findViewById(R.id.image)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        subDescription = findViewById(R.id.sub_description)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.extra_service_view, this)
        image = findViewById(R.id.image)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        subDescription = findViewById(R.id.sub_description)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.extra_service_view, this)
        image = findViewById(R.id.image)
        title = findViewById(R.id.title)
        description = findViewById(R.id.description)
        subDescription = findViewById(R.id.sub_description)
    }

    /**
     * The title text is always set, even when a loaded image later hides it.
     */
    fun setContent(extraService: ExtraService) {
        title.text = extraService.title
        val imageUrl = extraService.imageUrl
        // With no URL, the title stands in for the image straight away.
        if (imageUrl.isNullOrEmpty()) {
            title.visibility = View.VISIBLE
            image.visibility = View.GONE
        } else {
            // Visibility does not change until one of the callbacks runs, so the view keeps its
            // earlier state until then.
            ImageLoaderUtils.loadImage(context, imageUrl, image, true, null, null, null, object : Callback{
                override fun onSuccess() {
                    title.visibility = View.GONE
                    image.visibility = View.VISIBLE
                }

                override fun onError() {
                    title.visibility = View.VISIBLE
                    image.visibility = View.GONE
                }

            })
        }
        // The description text is set even when it is empty, and the view is then hidden when it
        // is null or empty.
        description.text = extraService.description
        if (extraService.description.isNullOrEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
        }

        // The sub-description text is only set when it is non-empty, so a hidden one keeps any
        // earlier text.
        if (extraService.subDescription.isNullOrEmpty()) {
            subDescription.visibility = View.GONE
        } else {
            subDescription.visibility = View.VISIBLE
            subDescription.text = extraService.subDescription
        }
    }
}
