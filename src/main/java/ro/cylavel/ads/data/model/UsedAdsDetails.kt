package ro.cylavel.ads.data.model

import java.io.Serializable

/**
 * The details page of the used-ads offer shown after posting.
 */
data class UsedAdsDetails(val title: String,
                          val text: String,
                          val price: String,
                          val oldPrice: String,
                          val categories: Array<UsedAdsCategory>) : Serializable
