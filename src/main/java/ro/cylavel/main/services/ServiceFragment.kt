/*
 * Fetches the services list once the view is created, parses the JSON reply by hand, and splits it
 * into the main service and per-tab lists. showServices rebuilds tabs and servicesByTab together,
 * and each tab's id equals its index; selectTab uses that id as the key to pick the tab's
 * services. The filter adapter calls back into selectService when a tab is tapped. Both the header
 * and the service adapter call onClick, which opens a service's url in a web view.
 */
package ro.cylavel.main.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.databinding.FragmentServiceBinding
import ro.cylavel.main.services.adapter.FilterServiceAdapter
import ro.cylavel.main.services.adapter.ServiceItemAdapter
import ro.cylavel.main.services.data.ServiceRemote
import ro.cylavel.main.services.data.ServiceResponse
import ro.cylavel.main.services.data.TabData
import ro.cylavel.main.services.data.TabItemState
import ro.cylavel.main.services.data.TabType
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.webviews.ui.utils.SimpleWebViewActivityStarter

/**
 * The services screen of the home tab. The services list comes in order: an entry named
 * LABEL_SERVICE_NAME opens a new category tab, the entry named DEFAULT_SERVICE_NAME is the main
 * service shown on top, and every other entry belongs to the category opened before it.
 */
class ServiceFragment : BaseFragment(), FilterServiceAdapter.FilterServiceCallback,
    ServiceItemAdapter.ServiceItemClick {

    private var binding: FragmentServiceBinding? = null
    private val filterAdapter = FilterServiceAdapter(this)
    private val serviceAdapter = ServiceItemAdapter(this)
    /**
     * Replaced, never mutated: showServices builds a new list and selectTab maps it into copies,
     * so each list handed to the filter adapter is a fresh object.
     */
    private var tabs = listOf<TabData>()
    /**
     * Maps a tab index to that tab's services. The stored lists are the same objects showServices
     * keeps adding to, so services added after a tab is registered still land in that tab.
     */
    private val servicesByTab = HashMap<Int, List<ServiceRemote>>()
    /**
     * The entry named DEFAULT_SERVICE_NAME. The header shows its title and opens its url.
     */
    private var mainService: ServiceRemote? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentServiceBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.rcvFilterServices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rcvFilterServices.adapter = filterAdapter
        binding.rcvServices.layoutManager = LinearLayoutManager(context)
        binding.rcvServices.adapter = serviceAdapter
        // Reads mainService at click time, so a click before the services have loaded does
        // nothing.
        binding.tvMainServiceName.setOnClickListener { mainService?.let { onClick(it) } }
        // Runs on every view creation, so coming back from the back stack fetches the list again.
        loadServices()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun loadServices() {
        // The request is sent with an empty parameter map. A failure is only logged, which leaves
        // the screen empty.
        App.mApiInstance.loadServices(HashMap(), object : GenericCallback<String> {
            override fun success(result: String) {
                val response = parseServices(result)
                if (response.success == true) {
                    // The list is handed over through the activity's UI thread. If the fragment is
                    // no longer attached, activity is null and the list is dropped; a null data
                    // shows as no services.
                    activity?.runOnUiThread { showServices(response.data.orEmpty()) }
                }
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
            }
        })
    }

    private fun parseServices(result: String): ServiceResponse {
        return try {
            val json = JSONObject(result)
            // A missing or non-array data gives zero iterations and a successful response with no
            // services.
            val data = json.optJSONArray("data")
            val services = ArrayList<ServiceRemote>()
            for (i in 0 until (data?.length() ?: 0)) {
                // A non-object entry throws JSONException. That turns the whole reply into a
                // failed response instead of skipping just that entry.
                val item = data!!.getJSONObject(i)
                services.add(
                    ServiceRemote(
                        item.optString("name"), item.optString("title"), item.optString("description"),
                        item.optString("url"), item.optString("img_v1")
                    )
                )
            }
            // A missing success flag counts as false, and loadServices then shows nothing.
            ServiceResponse(json.optBoolean("success", false), services)
        } catch (e: JSONException) {
            e.printStackTrace()
            ServiceResponse(false, null)
        }
    }

    private fun showServices(services: List<ServiceRemote>) {
        // binding is null after onDestroyView, so a reply that arrives after the view is gone
        // changes nothing.
        val binding = binding ?: return
        val newTabs = ArrayList<TabData>()
        // Cleared before rebuilding, so tab indexes from an earlier response don't survive.
        servicesByTab.clear()
        var current = ArrayList<ServiceRemote>()
        for (service in services) {
            when (service.name) {
                ServiceRemote.DEFAULT_SERVICE_NAME -> mainService = service
                ServiceRemote.LABEL_SERVICE_NAME -> {
                    // A fresh list for each label, so the services after this label don't join the
                    // previous tab.
                    current = ArrayList()
                    // The id is the index the tab is about to take, and it matches the
                    // servicesByTab key written next. For the names [x, LABEL, y, z], x first
                    // opens tab 0 with the services title. The label then becomes tab 1, and y and
                    // z go into its list.
                    newTabs.add(TabData(newTabs.size, service.title.orEmpty(), TabType.CATEGORY))
                    servicesByTab[newTabs.size - 1] = current
                }
                else -> {
                    // Services listed before any label get a tab of their own.
                    if (newTabs.isEmpty()) {
                        newTabs.add(TabData(0, getString(R.string.services), TabType.SERVICE))
                        servicesByTab[0] = current
                    }
                    // Adds to whichever list was registered last, either the label's list or the
                    // leading tab's.
                    current.add(service)
                }
            }
        }
        binding.tvMainServiceName.text = mainService?.title.orEmpty()
        // A response without the default entry leaves mainService null here only if it was never
        // set, and the header is then hidden.
        binding.tvMainServiceName.visibility = if (mainService == null) View.GONE else View.VISIBLE
        tabs = newTabs
        // Selecting the first tab also submits the tabs. With no tabs at all, the empty list is
        // submitted so that old tabs disappear.
        tabs.firstOrNull()?.let { selectTab(it) } ?: filterAdapter.submitList(tabs)
    }

    private fun selectTab(selected: TabData) {
        // New objects, so the adapter sees the changed states.
        tabs = tabs.map { it.copy(state = if (it.id == selected.id) TabItemState.Selected else TabItemState.Normal) }
        filterAdapter.submitList(tabs)
        filterAdapter.notifyDataSetChanged()
        // orEmpty covers an id that has no stored list.
        serviceAdapter.submitList(servicesByTab[selected.id].orEmpty())
    }

    /**
     * The filter adapter calls this when a tab is tapped; the view argument is not used.
     */
    override fun selectService(view: View, filterService: TabData) {
        selectTab(filterService)
    }

    /**
     * Shared by the service list and the main service header. A null or empty url does nothing,
     * and the final true is passed to the web view starter unchanged.
     */
    override fun onClick(serviceRemote: ServiceRemote) {
        val url = serviceRemote.url
        if (!url.isNullOrEmpty()) {
            SimpleWebViewActivityStarter.build().startSimpleWebViewActivity(requireActivity(), url, true)
        }
    }

    /**
     * Pushes don't change this screen.
     */
    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    companion object {
        /**
         * The fragment tag MainActivity compares to tell whether this screen is already in its
         * container.
         */
        const val TAG = "service_fragment"
    }
}
