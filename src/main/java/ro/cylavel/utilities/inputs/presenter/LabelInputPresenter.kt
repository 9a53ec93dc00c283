/*
 * Fetches label suggestions for a typed keyword from the API and hands the parsed tags to the
 * attached view. Failures are only logged.
 */
package ro.cylavel.utilities.inputs.presenter

import ro.cylavel.App
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.inputs.AutoCompleteTagsParser
import ro.cylavel.utilities.inputs.contract.LabelInputContract
import ro.cylavel.utilities.presenters.BasePresenter

class LabelInputPresenter : BasePresenter<LabelInputContract.View>(), LabelInputContract.ViewActions {
    override fun loadSuggestedLabels(keyword: String) {
        // The keyword goes in a single-entry parameter map. When App.mApiInstance is null, no
        // request is made and the view receives nothing.
        App.mApiInstance?.getAutoCompleteTags(HashMap<String, String>().apply {
            put("keyword", keyword)
        }, object : GenericCallback<String> {
            override fun success(result: String?) {
                result?.run {
                    // The keyword is passed back with the parsed tags so the view knows which
                    // query they answer. A null result or a missing view drops the response.
                    view?.showSuggestedLabels(
                            keyword,
                            AutoCompleteTagsParser().parseTags(this)
                    )
                }
            }

            override fun failure(error: Exception?) {
                error?.printStackTrace()
            }
        })
    }

}
