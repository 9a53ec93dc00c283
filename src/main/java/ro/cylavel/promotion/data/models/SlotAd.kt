package ro.cylavel.promotion.data.models

/**
 * An agency ad as shown in a promotion slot or offered to take one.
 */
data class SlotAd(
        val id: String,
        val title: String,
        val price: String,
        val image: String,
        val transactionType: String,
        val agentName: String,
        val agentPhoto: String
)
