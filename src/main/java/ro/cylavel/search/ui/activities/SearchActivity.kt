/*
 * Search screen that keeps the ads list's shared filters in AdsListUtilities up to date. Each edit
 * of the field of at least two trimmed characters requests suggestions, and answers for text that
 * has since changed are dropped. Submitting the text, choosing a suggestion or choosing a saved
 * search writes the filters, marks the ads list for refresh and closes the screen through
 * finishWithResult. Saved searches load in parallel with typing, only for a signed-in user, and
 * appear only when the server returns at least one.
 */
package ro.cylavel.search.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.R
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.favorite.data.model.FavoriteSearch
import ro.cylavel.main.ui.activity.MainActivity
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.search.data.models.SearchParam
import ro.cylavel.search.data.models.SearchValue
import ro.cylavel.search.ui.adapters.SearchesListAdapter
import ro.cylavel.search.ui.adapters.SmartSearchArrayAdapter
import ro.cylavel.search.ui.interfaces.OnShowSearchListResult
import ro.cylavel.utilities.activities.BaseActivity
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.IntEvent
import ro.cylavel.utilities.fragments.BaseFragment
import ro.cylavel.utilities.parsers.ParseJson

/**
 * The search screen: typing asks the server for suggestions, a submitted text or a chosen
 * suggestion becomes the "q" filter of the ads list, and a signed-in user can rerun a saved search.
 * The choice is returned as RESULT_OK; opened without a caller waiting for a result, it goes to
 * the ads list itself.
 */
class SearchActivity : BaseActivity(), OnShowSearchListResult {

    /**
     * Read again inside the suggestion callback to tell whether the answer still matches what is
     * typed.
     */
    private lateinit var searchInput: EditText
    private lateinit var suggestionsAdapter: SmartSearchArrayAdapter
    /**
     * Stays null unless a signed-in user gets a non-empty saved-search list back from the server.
     */
    private var savedSearchesAdapter: SearchesListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.search)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        suggestionsAdapter = SmartSearchArrayAdapter(this, R.layout.search_suggestion_item)
        val suggestionsList = findViewById<ListView>(R.id.suggestions_list)
        suggestionsList.adapter = suggestionsAdapter
        // getItem can return null, and a null item is ignored instead of running a search.
        suggestionsList.setOnItemClickListener { _, _, position, _ ->
            suggestionsAdapter.getItem(position)?.let { selectSuggestion(it) }
        }

        searchInput = findViewById(R.id.search_input)
        // Prefills the field with the current "q" filter, or an empty string when none is set, so
        // reopening the screen shows the last query.
        searchInput.setText(AdsListUtilities.getInstance().getFilter("q").orEmpty())
        // Puts the cursor after the prefilled text so typing appends to it.
        searchInput.setSelection(searchInput.text.length)
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit sends a request with the trimmed text; answers that arrive late are
            // filtered in loadSuggestions, not here.
            override fun afterTextChanged(s: Editable?) {
                loadSuggestions(s?.toString().orEmpty().trim())
            }
        })
        // Only the keyboard's search action is consumed; any other action returns false so the
        // system handles it.
        searchInput.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchInput.text.toString().trim(), null)
                true
            } else false
        }
        findViewById<View>(R.id.search_button).setOnClickListener {
            search(searchInput.text.toString().trim(), null)
        }
        // Runs right away, independently of the suggestions, and fills a separate section when it
        // returns.
        loadSavedSearches()
    }

    /**
     * Under MIN_SUGGESTION_LENGTH trimmed characters the list is emptied with no request, so "a"
     * clears the list while "ab" asks the server.
     */
    private fun loadSuggestions(query: String) {
        if (query.length < MIN_SUGGESTION_LENGTH) {
            suggestionsAdapter.clear()
            return
        }
        val params = HashMap<String, String>()
        params["q"] = query
        App.mApiInstance.getSuggestedSearch(params, object : GenericCallback<String> {
            override fun success(result: String) {
                // An answer to an older text is dropped.
                if (isFinishing || query != searchInput.text.toString().trim()) {
                    return
                }
                // Clearing first makes each accepted answer replace the previous suggestions
                // instead of adding to them.
                suggestionsAdapter.clear()
                suggestionsAdapter.addAll(parseSuggestions(result))
            }

            // On failure the suggestions from the last accepted answer stay on screen.
            override fun failure(error: Exception) {
                error.printStackTrace()
            }
        })
    }

    /**
     * A missing "data" array gives an empty list, and missing string keys become empty strings
     * through optString. A JSONException midway returns the suggestions parsed so far, so if entry
     * 3 is not an object, entries 0 to 2 are still shown.
     */
    private fun parseSuggestions(result: String): List<SearchValue> {
        val values = ArrayList<SearchValue>()
        try {
            val data = JSONObject(result).optJSONArray("data") ?: return values
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                val params = ArrayList<SearchParam>()
                val paramsJson = item.optJSONArray("params")
                for (j in 0 until (paramsJson?.length() ?: 0)) {
                    // The range is empty when paramsJson is null, so the !! is reached only when
                    // the array exists.
                    val param = paramsJson!!.getJSONObject(j)
                    params.add(
                        SearchParam(
                            param.optString("name"), param.optString("value"),
                            param.optString("text"), param.optString("child")
                        )
                    )
                }
                values.add(SearchValue(item.optString("title"), item.optString("q"), params))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return values
    }

    /**
     * The suggestion's own query, not the typed text, becomes "q".
     */
    private fun selectSuggestion(value: SearchValue) {
        search(value.query, value.params)
    }

    /**
     * A null params list, as for submitted text, leaves the other filters as they were and changes
     * only "q".
     */
    private fun search(query: String, params: ArrayList<SearchParam>?) {
        val adsListUtilities = AdsListUtilities.getInstance()
        if (params != null) {
            adsListUtilities.setParamsFromSmartSearch(params)
        }
        adsListUtilities.setFilter("q", query)
        finishWithResult()
    }

    /**
     * Without a signed-in user no request is made, and the saved-searches title is made visible
     * only in the success branch below.
     */
    private fun loadSavedSearches() {
        if (!UserUtils.isAuthenticated()) {
            return
        }
        App.mApiInstance.getFavoritesSearches(object : GenericCallback<String> {
            override fun success(result: String) {
                val searches = ParseJson.getFavoritesSearches(result)
                // A finishing screen or an empty result leaves the section hidden.
                if (isFinishing || searches.isEmpty()) {
                    return
                }
                findViewById<View>(R.id.saved_searches_title).visibility = View.VISIBLE
                val list = findViewById<RecyclerView>(R.id.saved_searches_list)
                list.layoutManager = LinearLayoutManager(this@SearchActivity)
                savedSearchesAdapter = SearchesListAdapter(searches, this@SearchActivity)
                list.adapter = savedSearchesAdapter
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
            }
        })
    }

    /**
     * Filters are reset before the saved search's parameters are applied, so earlier filters such
     * as the typed query do not mix with them.
     */
    override fun showSearchListResult(search: FavoriteSearch) {
        AdsListUtilities.getInstance().resetFilters()
        AdsListUtilities.getInstance().setFavoriteSearchParams(search)
        finishWithResult()
    }

    /**
     * Every search path ends here. The refresh flag is set first so the ads list reloads with the
     * new filters. When the screen was started with startActivity instead of for a result,
     * callingActivity is null, so it brings MainActivity forward (REORDER_TO_FRONT reuses an
     * existing instance) and posts the change_home_screen event itself.
     */
    private fun finishWithResult() {
        AdsListUtilities.getInstance().setHasToRefreshList(true)
        if (callingActivity == null) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
            BusProvider.postOnUI(IntEvent("change_home_screen", 1))
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun applyNotification(remoteMessage: RemoteMessage?, notificationType: String?) {}

    override fun getVisibleActivityFragments(): ArrayList<BaseFragment> = ArrayList()

    companion object {
        // Smallest trimmed length that triggers a suggestion request.
        const val MIN_SUGGESTION_LENGTH = 2
    }
}
