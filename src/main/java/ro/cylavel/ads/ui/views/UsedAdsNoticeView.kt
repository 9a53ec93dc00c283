/*
 * Binds an offer's title, text and details-link action to its inflated layout; calling setContent
 * again rebinds all three.
 */
package ro.cylavel.ads.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ro.cylavel.R
import ro.cylavel.ads.data.model.UsedAdsNotice

/**
 * The used-ads offer shown after posting: its title, text and a "view details" link.
 */
class UsedAdsNoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Must stay above the fields below: Kotlin runs init blocks and property initializers in
     * order, so the views have to exist before findViewById looks them up.
     */
    init {
        inflate(context, R.layout.used_ads_notice_view, this)
    }

    private val title: TextView = findViewById(R.id.used_ads_notice_title)
    private val text: TextView = findViewById(R.id.used_ads_notice_text)
    private val viewDetails: TextView = findViewById(R.id.view_details)

    fun setContent(notice: UsedAdsNotice, onViewDetailsClickListener: OnClickListener?) {
        title.text = notice.title
        text.text = notice.text
        viewDetails.setOnClickListener(onViewDetailsClickListener)
    }
}
