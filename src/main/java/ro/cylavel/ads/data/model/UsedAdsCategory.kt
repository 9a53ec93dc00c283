/*
 * One category row of the used-ads offer: its id, its name and a text shown on the right.
 */
package ro.cylavel.ads.data.model

import java.io.Serializable

data class UsedAdsCategory(val id: String, val name: String, val rightText: String) : Serializable
