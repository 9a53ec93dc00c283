/*
 * Shows the current user's active packages in a scrolling list. onCreateView inflates the layout,
 * attaches the fragment's shared packageAds list to a RecyclerView adapter, then calls
 * fetchPackages. When the API callback succeeds, the JSON array is parsed into that same list, the
 * adapter is notified, and either the list or an empty-state view is shown. Each row looks up its
 * category for the title and icon, shows either a special-offer image or a slot count, and shows
 * usage plus start and end times.
 */
package ro.cylavel.profile.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList

import org.json.JSONArray

import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.profile.data.models.PackageAd
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.EmailUtil
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils

class MyPackagesActiveFragment : BaseFragment() {
    /**
     * Push notifications are ignored by this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    /**
     * The adapter holds this same instance, and fetchPackages refills it in place. Assigning a new
     * list here would leave the adapter showing the old one.
     */
    var packageAds: MutableList<PackageAd> = ArrayList()
    private var recyclerView: RecyclerView? = null
    private var footer: View? = null
    private var tvNegative: View? = null

    /**
     * Keeps the reference it was given without copying it, so the fragment's later changes appear
     * once notifyDataSetChanged is called.
     */
    private class MyPackagesActiveAdapter(val packageAds: List<PackageAd>) : RecyclerView.Adapter<MyPackagesActiveAdapter.MyPackagesUsedViewHolder>() {
        @SuppressLint("SimpleDateFormat", "UseCompatLoadingForDrawables")
        class MyPackagesUsedViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            fun bindView(packageAd: PackageAd) {
                val categoryRepository = CategoryRepository.CategoryRepositoryFactory.builder().build()
                // A missing category id falls back to 0. The lookup may then return null, which
                // leaves the title and icon empty.
                val categoryId = packageAd.packageBuy?.category?.id ?: 0
                val category = categoryRepository.getWhereId(categoryId)
                @SuppressLint("SimpleDateFormat") val timeFormatter12h = SimpleDateFormat("HH:mm:ss")
                @SuppressLint("SimpleDateFormat") val timeFormatter24h = SimpleDateFormat("HH:mm")
                // The special-offer image and the slot-count text are shown one at a time. A null
                // or empty URL shows the count and hides the image; otherwise the image is loaded
                // and the count is hidden.
                itemView.findViewById<View>(R.id.iv_special_offer).visibility = if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_used_number_of_ads).visibility = if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
                if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty()) itemView.findViewById<TextView>(R.id.tv_used_number_of_ads).setText(itemView.resources.getString(R.string.myPackages_package_total_ads, packageAd.packageSlots)) else ImageLoaderUtils.loadImage(itemView.context, packageAd.packageBuy?.specialOfferImageUrl, itemView.findViewById(R.id.iv_special_offer), false)
                itemView.findViewById<TextView>(R.id.tv_used_category).text = category?.title
                // Fills in used ads and total slots as HTML. For example, 3 ads in a 5-slot
                // package puts 3 and 5 into the status string.
                itemView.findViewById<TextView>(R.id.tv_active_status).text = Html.fromHtml(itemView.resources.getString(R.string.myPackages_package_status, packageAd.ads.size, packageAd.packageSlots))
                // Timestamps are split on the space into date and time; the time is shown without seconds
                itemView.findViewById<TextView>(R.id.tv_start_date).text = packageAd.createdAt?.split(" ")?.toTypedArray()?.get(0)
                // The second space-separated token, for example "14:05:30", is parsed as HH:mm:ss
                // and reformatted as "14:05".
                itemView.findViewById<TextView>(R.id.tv_start_hour).text = packageAd.createdAt?.split(" ")?.toTypedArray()?.get(1)?.let { timeFormatter12h.parse(it) }?.let { timeFormatter24h.format(it) }
                // expiredAt is a nested object, and its date string is split the same way as
                // createdAt.
                itemView.findViewById<TextView>(R.id.tv_end_date).text = packageAd.expiredAt?.date?.split(" ")?.toTypedArray()?.get(0)
                itemView.findViewById<TextView>(R.id.tv_end_hour).text = packageAd.expiredAt?.date?.split(" ")?.toTypedArray()?.get(1)?.let { timeFormatter12h.parse(it) }?.let { timeFormatter24h.format(it) }
                try {
                    // A null category yields resource id 0, which is not a valid resource, so the
                    // lookup throws. The catch only logs, leaving the icon unset while the rest of
                    // the row stays bound.
                    itemView.findViewById<ImageView>(R.id.iv_category).background = ResourcesCompat.getDrawable(itemView.resources, category?.iconResource ?: 0, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPackagesUsedViewHolder {
            // attachToRoot is false because the RecyclerView attaches rows itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_packages_active, parent, false)
            return MyPackagesUsedViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyPackagesUsedViewHolder, position: Int) {
            val packageAd = packageAds[position]
            holder.bindView(packageAd)
        }

        override fun getItemCount(): Int {
            return packageAds.size
        }
    }

    private fun fetchPackages() {
        val args = HashMap<String, String>()
        // Asks the server for this user's packages, filtered with active set to "1".
        args["user_id"] = UserUtils.getUserId()
        args["active"] = "1"
        App.mApiInstance.getMyUsedPackages(args, object : GenericCallback<String?> {
            override fun success(result: String?) {
                // The result must be a JSON array. Each element is read back as a string and
                // mapped to a PackageAd by Gson.
                val jsonArray = JSONArray(result)
                // Clearing first makes a repeat fetch replace the list rather than append to it.
                packageAds.clear()
                for (i in 0 until jsonArray.length()) {
                    packageAds.add(Gson().fromJson(jsonArray.getString(i), PackageAd::class.java))
                }
                // An empty result hides both the list and the footer and shows the negative
                // message.
                recyclerView?.visibility = if (packageAds.isEmpty()) View.GONE else View.VISIBLE
                footer?.visibility = if (packageAds.isEmpty()) View.GONE else View.VISIBLE
                tvNegative?.visibility = if (packageAds.isEmpty()) View.VISIBLE else View.GONE
                recyclerView?.adapter?.notifyDataSetChanged()
                recyclerView?.requestLayout()
                recyclerView?.invalidate()
            }

            // Failure only logs, so the views keep whatever visibility they had before.
            override fun failure(exception: Exception?) {
                exception?.printStackTrace()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_my_packages_active, container, false)
        recyclerView = root.findViewById(R.id.rv_used)
        footer = root.findViewById(R.id.footer)
        tvNegative = root.findViewById(R.id.tv_negative)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Passes the same packageAds instance so the in-place refill in fetchPackages is
            // visible to the adapter.
            adapter = MyPackagesActiveAdapter(packageAds)
        }
        // The contact button opens a prefilled email through EmailUtil with an empty body.
        footer?.apply { findViewById<View>(R.id.btn_contact)?.setOnClickListener { EmailUtil.sendEmail(requireContext(), "contact@shop.example", "Formular contact - Pagina Cumpara Pachete", "") } }
        // Called after the view fields are assigned, so the success callback can find
        // recyclerView, footer and tvNegative.
        fetchPackages()
        return root
    }
}
