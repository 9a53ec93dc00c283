/*
 * Pairs a view that shows suggested labels with an action that loads them for a keyword, which is
 * passed back with the results.
 */
package ro.cylavel.utilities.inputs.contract

import java.util.ArrayList

import ro.cylavel.utilities.inputs.Value
import ro.cylavel.utilities.interfaces.BaseView

class LabelInputContract {
    interface View : BaseView {
        fun showSuggestedLabels(keyword: String, labels: ArrayList<Value>)
    }

    interface ViewActions {
        fun loadSuggestedLabels(keyword: String)
    }
}
