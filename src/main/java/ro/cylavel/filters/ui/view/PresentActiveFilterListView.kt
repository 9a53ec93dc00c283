/*
 * Horizontal strip of active filters that owns its own presenter. Each constructor attaches this
 * view to the presenter and inflates the layout. setContent builds the adapter with the caller's
 * click listener and asks the presenter to load. The presenter replies through showActiveFilters,
 * which hands the list to the adapter. setContent must run before showActiveFilters, because the
 * adapter is set only there.
 */
package ro.cylavel.filters.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ro.cylavel.R
import ro.cylavel.filters.contract.PresentActiveFilterListContract
import ro.cylavel.filters.data.models.PresentActiveFilter
import ro.cylavel.filters.presenter.PresenterActiveFilterListPresenter
import ro.cylavel.filters.ui.adapter.PresentActiveFilterAdapter
import ro.cylavel.utilities.listener.OnItemClickListener

class PresentActiveFilterListView : FrameLayout, PresentActiveFilterListContract.View {

    private val presentActiveFilterListPresenter = PresenterActiveFilterListPresenter()

    private val activeFiltersList: RecyclerView
    /**
     * Assigned only in initAdapter. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activeFiltersAdapter: PresentActiveFilterAdapter

    constructor(
        context: Context
    ) : super(context) {
        presentActiveFilterListPresenter.attachView(this)
        inflate(context, R.layout.present_active_filter_list_view, this)
        activeFiltersList = findViewById(R.id.active_filters_list)

    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        presentActiveFilterListPresenter.attachView(this)
        inflate(context, R.layout.present_active_filter_list_view, this)
        activeFiltersList = findViewById(R.id.active_filters_list)

    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        presentActiveFilterListPresenter.attachView(this)
        inflate(context, R.layout.present_active_filter_list_view, this)
        activeFiltersList = findViewById(R.id.active_filters_list)

    }

    private fun initAdapter(onItemClickListener: OnItemClickListener<PresentActiveFilter>) {
        // When context is null, no adapter or layout manager is set.
        context?.let {
            activeFiltersAdapter = PresentActiveFilterAdapter(it, onItemClickListener)
            activeFiltersList.layoutManager =
                LinearLayoutManager(context).apply {
                    // Horizontal orientation lays the wrap-content rows out side by side.
                    orientation = LinearLayoutManager.HORIZONTAL
                }
            activeFiltersList.adapter = activeFiltersAdapter
        }
    }

    /**
     * Calling this again creates a new adapter and listener and reloads the filters.
     */
    fun setContent(onItemClickListener: OnItemClickListener<PresentActiveFilter>) {
        initAdapter(onItemClickListener)
        // Loading runs after initAdapter so that the adapter exists when the presenter calls back.
        presentActiveFilterListPresenter.loadActiveFilters()
    }

    override fun showActiveFilters(activeFilters: ArrayList<PresentActiveFilter>) {
        activeFiltersAdapter.setActiveFilters(activeFilters)
    }

}
