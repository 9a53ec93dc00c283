/*
 * Shows the used-ads offer through UsedAdsPresenter. onCreateView inflates the layout, attaches
 * this fragment, passes the notice from the arguments and asks for the content, which arrives
 * through showUsedAdsDetails. onDestroyView detaches and drops the root view.
 */
package ro.cylavel.ads.ui.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import ro.cylavel.R
import ro.cylavel.ads.contract.UsedAdsContract
import ro.cylavel.ads.data.model.UsedAdsDetails
import ro.cylavel.ads.data.model.UsedAdsNotice
import ro.cylavel.ads.presenter.UsedAdsPresenter
import ro.cylavel.utilities.fragments.BaseFragment

/**
 * The details of the used-ads offer (argument usedAdsNotice): title, text, price and the
 * categories it covers.
 */
class UsedAdsDetailsFragment : BaseFragment(), UsedAdsContract.View {

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_used_ads_details, container, false)
        // rootView is set before attaching and before showContent, so a callback made during
        // showContent finds the layout. Without a usedAdsNotice argument, setUsedAdsNotice isn't
        // called.
        UsedAdsPresenter.attachView(this)
        (arguments?.getSerializable("usedAdsNotice") as UsedAdsNotice?)?.let { UsedAdsPresenter.setUsedAdsNotice(it) }
        UsedAdsPresenter.showContent()
        return rootView
    }

    override fun onDestroyView() {
        // Detaching and clearing rootView make any later showUsedAdsDetails call return early
        // instead of touching a destroyed layout.
        UsedAdsPresenter.detachView()
        rootView = null
        super.onDestroyView()
    }

    override fun showUsedAdsDetails(usedAdsDetails: UsedAdsDetails) {
        val view = rootView ?: return
        view.findViewById<TextView>(R.id.title).text = usedAdsDetails.title
        view.findViewById<TextView>(R.id.text).text = usedAdsDetails.text
        view.findViewById<TextView>(R.id.price).text = usedAdsDetails.price
        view.findViewById<TextView>(R.id.old_price).apply {
            text = usedAdsDetails.oldPrice
            // Adds the strike-through flag to the existing flags, so the old price shows crossed
            // out.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        val categories = view.findViewById<LinearLayout>(R.id.categories)
        // Old rows are removed first, so a second call doesn't stack duplicate category rows.
        categories.removeAllViews()
        for (category in usedAdsDetails.categories) {
            // Inflating against the container with attachToRoot false applies its layout params.
            // The row is then added explicitly.
            val row = layoutInflater.inflate(R.layout.used_ads_category_item, categories, false)
            row.findViewById<TextView>(R.id.name).text = category.name
            row.findViewById<TextView>(R.id.right_text).text = category.rightText
            categories.addView(row)
        }
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {
    }
}
