/*
 * Shows the user's used (inactive) packages in a list, with a message in its place when there are
 * none. onCreateView binds the views and installs an adapter that shares the fragment's packageAds
 * list, then starts the request. When the request succeeds, the callback refills that list,
 * refreshes the adapter and toggles visibility. Each row shows the package's category, its start
 * and end times, and a buy-again button. A tap on that button is passed through
 * UsedPackageClickListener to the host MyPackagesActivity.
 */
package ro.cylavel.profile.ui.fragments

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.text.SimpleDateFormat
import org.json.JSONArray
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.profile.data.models.PackageAd
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.profile.ui.activities.MyPackagesActivity
import ro.cylavel.utilities.EmailUtil
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.network.ImageLoaderUtils

class MyPackagesUsedFragment : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var footer: View? = null
    private var tvNegative: View? = null

    /**
     * The adapter holds this same list object, so fetchPackages clears and refills it in place
     * rather than replacing it; assigning a new list would leave the adapter showing the old one.
     */
    var packageAds: MutableList<PackageAd> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_packages_used, container, false)
        recyclerView = view.findViewById(R.id.rv_used)
        footer = view.findViewById(R.id.footer)
        tvNegative = view.findViewById(R.id.tv_negative)
        recyclerView?.let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
            // The adapter is created over the list while it is still empty; rows appear only after
            // the fetch callback calls notifyDataSetChanged.
            rv.adapter = MyPackagesUsedAdapter(packageAds, object : UsedPackageClickListener {
                // The safe cast makes the tap do nothing when the fragment is hosted by any
                // activity other than MyPackagesActivity.
                override fun onUsedPackageClicked(packageAd: PackageAd) {
                    (requireActivity() as? MyPackagesActivity)?.preselectPackage(packageAd)
                }
            })
        }

        // Called only after all three views are looked up, so the callback finds them set instead
        // of null.
        fetchPackages()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        footer?.findViewById<View>(R.id.btn_contact)?.setOnClickListener {
            EmailUtil.sendEmail(requireContext(), "contact@company.example", "Formular contact - Pagina Cumpara Pachete", "")
        }
    }

    private fun fetchPackages() {
        // The query asks for this user's packages with active set to "0" and
        // include_non_purchasable set to "true", so rows can include packages that cannot be
        // bought again.
        App.mApiInstance.getMyUsedPackages(hashMapOf("user_id" to UserUtils.getUserId(), "active" to "0", "include_non_purchasable" to "true"), object : GenericCallback<String> {
            override fun success(result: String) {
                // The response must be a JSON array; each element's JSON text is handed to Gson
                // and becomes one PackageAd.
                val array = JSONArray(result)
                packageAds.clear()
                for (i in 0 until array.length()) {
                    packageAds.add(Gson().fromJson(array.getString(i), PackageAd::class.java))
                }
                recyclerView?.adapter?.notifyDataSetChanged()
                // An empty result hides the list and the footer and shows tv_negative instead; any
                // result with rows does the reverse.
                recyclerView?.visibility = if (packageAds.isEmpty()) View.GONE else View.VISIBLE
                footer?.visibility = if (packageAds.isEmpty()) View.GONE else View.VISIBLE
                tvNegative?.visibility = if (packageAds.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun failure(error: Exception?) {
                // A failure is only logged, so the list and view visibility stay as they were
                // before the call.
                error?.printStackTrace()
            }
        })
    }

    /**
     * Push notifications are ignored on this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage, notificationType: String) {
    }

    private class MyPackagesUsedAdapter(val packageAds: List<PackageAd>, val usedPackageClickListener: UsedPackageClickListener) : RecyclerView.Adapter<MyPackagesUsedAdapter.MyPackagesUsedViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPackagesUsedViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_packages_used, parent, false)
            return MyPackagesUsedViewHolder(view)
        }

        override fun getItemCount(): Int {
            return packageAds.size
        }

        override fun onBindViewHolder(holder: MyPackagesUsedViewHolder, position: Int) {
            holder.bindView(packageAds[position], usedPackageClickListener)
        }

        class MyPackagesUsedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindView(packageAd: PackageAd, usedPackageClickListener: UsedPackageClickListener) {
                // If the package has no category, lookup id 0 is used; a missing category leaves
                // packageCategory null, which the title and icon steps below allow for.
                val categoryRepository = CategoryRepository.CategoryRepositoryFactory.builder().build()
                val packageCategory = categoryRepository.getWhereId(packageAd.packageBuy?.category?.id ?: 0)
                val sdf = SimpleDateFormat("HH:mm:ss")
                val oldFormat = SimpleDateFormat("HH:mm")
                // Rows with a special-offer image show that image and hide the ad-count text; rows
                // without one do the opposite.
                itemView.findViewById<View>(R.id.iv_special_offer).visibility = if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty().not()) View.VISIBLE else View.GONE
                itemView.findViewById<View>(R.id.tv_used_number_of_ads).visibility = if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty().not()) View.GONE else View.VISIBLE
                // Buy-again is enabled only when there is no special-offer image and
                // canBePurchased is true; every other case gets the disabled style and text.
                if (packageAd.packageBuy?.specialOfferImageUrl.isNullOrEmpty() && packageAd.packageBuy?.canBePurchased == true) {
                    itemView.findViewById<TextView>(R.id.tv_used_number_of_ads).text = itemView.resources.getString(R.string.myPackages_package_total_ads, packageAd.packageSlots)
                    val btnBuyAgain: TextView = itemView.findViewById(R.id.btn_buy_again)
                    btnBuyAgain.text = btnBuyAgain.resources.getString(R.string.myPackages_buy_again)
                    btnBuyAgain.background = btnBuyAgain.resources.getDrawable(R.drawable.more_rounded_square_primary_background)
                    btnBuyAgain.setTextColor(btnBuyAgain.resources.getColor(R.color.white))
                    btnBuyAgain.isEnabled = true
                    btnBuyAgain.isClickable = true
                } else {
                    val btnBuyAgain: TextView = itemView.findViewById(R.id.btn_buy_again)
                    btnBuyAgain.text = "Pachet indisponibil"
                    btnBuyAgain.background = btnBuyAgain.resources.getDrawable(R.drawable.more_rounded_square_disabled_background)
                    btnBuyAgain.setTextColor(btnBuyAgain.resources.getColor(R.color.grayText))
                    btnBuyAgain.isEnabled = false
                    btnBuyAgain.isClickable = false
                    ImageLoaderUtils.loadImage(itemView.context, packageAd.packageBuy?.specialOfferImageUrl, itemView.findViewById<ImageView>(R.id.iv_special_offer), false)
                }
                itemView.findViewById<TextView>(R.id.tv_used_category).text = packageCategory?.title ?: ""
                // createdAt is expected as a date and a time separated by a space; the date part
                // is shown as-is, and the time part is parsed with HH:mm:ss and shown as HH:mm, so
                // "14:05:30" becomes "14:05".
                itemView.findViewById<TextView>(R.id.tv_start_date).text = packageAd.createdAt?.split(" ")?.get(0)
                itemView.findViewById<TextView>(R.id.tv_start_hour).text = packageAd.createdAt?.split(" ")?.get(1)?.let {
                    sdf.parse(it)
                }?.let {
                    oldFormat.format(it)

                }
                // The expiry value is split the same way as createdAt, so the end time also loses
                // its seconds.
                itemView.findViewById<TextView>(R.id.tv_end_date).text = packageAd.expiredAt?.date?.split(" ")?.get(0)
                itemView.findViewById<TextView>(R.id.tv_end_hour).text = packageAd.expiredAt?.date?.split(" ")?.get(1)?.let {
                    sdf.parse(it)
                }?.let {
                    oldFormat.format(it)
                }

                // The listener is set on every bind, but a disabled button does not fire it, so
                // only purchasable rows reach preselectPackage.
                itemView.findViewById<Button>(R.id.btn_buy_again).setOnClickListener { usedPackageClickListener.onUsedPackageClicked(packageAd) }
                try {
                    // When there is no category, resource id 0 is requested; the NotFoundException
                    // this throws is caught, and the icon is left unchanged.
                    itemView.findViewById<ImageView>(R.id.iv_category).background = ResourcesCompat.getDrawable(itemView.resources, packageCategory?.iconResource ?: 0, null)
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    interface UsedPackageClickListener {
        fun onUsedPackageClicked(packageAd: PackageAd)
    }
}
