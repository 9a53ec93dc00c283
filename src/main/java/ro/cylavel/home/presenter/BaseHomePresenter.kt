/*
 * Starts three independent loads from initLoad: categories from the local repository, synced from
 * the server only when it is empty, the banner screen matching HOME_BANNER_NAME, and the ads
 * sections. Every callback reaches the view through the nullable view, so a result arriving with
 * no view attached is dropped. Subclasses add only their view type; favourite toggling needs a
 * signed-in user.
 */
package ro.cylavel.home.presenter

import org.json.JSONException
import org.json.JSONObject
import ro.cylavel.App
import ro.cylavel.ads.data.model.Ad
import ro.cylavel.ads.data.utils.AdsListUtilities
import ro.cylavel.ads.ui.views.AdItemView
import ro.cylavel.categories.data.repository.CategoryRepository
import ro.cylavel.favorite.data.repository.FavoriteAdToggle
import ro.cylavel.home.contract.BaseHomeContract
import ro.cylavel.profile.data.utils.UserUtils
import ro.cylavel.utilities.api.interfaces.GenericCallback
import ro.cylavel.utilities.parsers.ParseJson
import ro.cylavel.utilities.presenters.BasePresenter

/**
 * Loads the home screen: main categories, the home banner from offers and the ads sections; it
 * also toggles an ad's favourite state, on the server and in the local favourites.
 */
abstract class BaseHomePresenter<V : BaseHomeContract.View> : BasePresenter<V>(), BaseHomeContract.ViewActions {

    private val categoryRepository = CategoryRepository.CategoryRepositoryFactory.builder().build()

    override fun initLoad() {
        loadCategories()
        loadBanner()
        loadHomeAds()
    }

    override fun loadCategories() {
        // Stored categories are shown at once without a sync; only an empty store triggers the
        // sync, and a sync that reports false shows nothing.
        if (categoryRepository.countCategories() > 0) {
            view?.showCategories(ArrayList(categoryRepository.getMainCategories()))
            return
        }
        categoryRepository.syncCategories(object : GenericCallback<Boolean> {
            override fun success(result: Boolean) {
                if (result) {
                    view?.showCategories(ArrayList(categoryRepository.getMainCategories()))
                }
            }

            override fun failure(error: Exception) {
                // A failed sync is only logged, leaving the category area as it was.
                error.printStackTrace()
            }
        })
    }

    override fun loadBanner() {
        App.mApiInstance.loadBanner(HashMap(), object : GenericCallback<String> {
            override fun success(result: String) {
                try {
                    // A missing screens array counts as zero screens; no matching screen or
                    // malformed JSON falls through to showBanner(null, null), so the view gets an
                    // answer either way.
                    val screens = JSONObject(result).optJSONArray("screens")
                    for (i in 0 until (screens?.length() ?: 0)) {
                        val screen = screens!!.getJSONObject(i)
                        // The first screen whose bannerName matches, ignoring case, is used; later
                        // matches are never read.
                        if (screen.optString("bannerName").equals(HOME_BANNER_NAME, ignoreCase = true)) {
                            view?.showBanner(screen.optString("bannerImage"), screen.optString("bannerUrl"))
                            // A non-empty bannerAction also sends the special banner, with the
                            // same image and link plus the action.
                            if (screen.optString("bannerAction").isNotEmpty()) {
                                view?.showSpecialBanner(
                                    mapOf(
                                        "bannerImage" to screen.optString("bannerImage"),
                                        "bannerUrl" to screen.optString("bannerUrl"),
                                        "bannerAction" to screen.optString("bannerAction")
                                    )
                                )
                            }
                            // Returning here keeps the null banner below from replacing the one
                            // just shown.
                            return
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                view?.showBanner(null, null)
            }

            override fun failure(error: Exception) {
                view?.showBanner(null, null)
            }
        })
    }

    override fun loadHomeAds() {
        App.mApiInstance.getHomepageAds(HashMap(), object : GenericCallback<String> {
            override fun success(result: String) {
                view?.showHomeAds(ParseJson.parseHomeAdsSections(result))
            }

            override fun failure(error: Exception) {
                error.printStackTrace()
                // A failed request still answers the view, with an empty section list.
                view?.showHomeAds(ArrayList())
            }
        })
    }

    override fun selectCategory(categoryId: Int) {
        view?.showSubcategories(categoryId)
    }

    override fun resetActiveFilters() {
        AdsListUtilities.getInstance().resetFilters()
    }

    override fun toggleFavorite(ad: Ad, updateFavoriteIconListener: AdItemView.UpdateFavoriteIconListener) {
        // Signed-out users are sent to the sign-in screen and nothing is toggled. On success the
        // listener receives the new saved state and the view redraws the ad; a failure is only
        // logged, so the icon keeps its old state.
        if (!UserUtils.isAuthenticated()) {
            view?.showAuthScreen()
            return
        }
        FavoriteAdToggle.toggle(ad, { saved ->
            updateFavoriteIconListener.updateFavoriteIconListener(saved)
            view?.updateAd(ad)
        }, { it.printStackTrace() })
    }

    companion object {
        const val HOME_BANNER_NAME = "ecranHome"
    }
}
