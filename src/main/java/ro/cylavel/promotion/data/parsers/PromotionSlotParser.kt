/*
 * Turns JSON response strings into lists of PromotionSlot or SlotAd. Both public methods walk a
 * JSON array and build each ad with the shared parseSlotAd. Errors are printed and not rethrown,
 * so callers get the items parsed before the failure, which may be an empty list.
 */
package ro.cylavel.promotion.data.parsers

import org.json.JSONObject

import ro.cylavel.promotion.data.models.PromotionSlot
import ro.cylavel.promotion.data.models.SlotAd

class PromotionSlotParser {

    /**
     * type is the top-level key of the object that holds the "slots" array, as in {"<type>":
     * {"slots": [...]}}.
     */
    fun parsePromotionsSlots(response: String, type: String): ArrayList<PromotionSlot> {
        val list = arrayListOf<PromotionSlot>()
        try {
            val json = JSONObject(response)
            val slotsJsonArray = json.getJSONObject(type).getJSONArray("slots")

            slotsJsonArray.apply {
                (0 until length()).forEach { i ->
                    getJSONObject(i).apply {
                        val promotionId = getString("promotion_id")
                        // The same object supplies both the slot's promotion_id and its ad fields.
                        val slotAd = parseSlotAd(this)
                        list.add(PromotionSlot(promotionId, slotAd))
                    }
                }
            }


        } catch (ex: Exception) {
            // A missing key or a malformed element stops the loop at that element, and earlier
            // entries stay in the list.
            ex.printStackTrace()
        }


        return list
    }

    fun parseAgentTransferAdsList(response: String): ArrayList<SlotAd> {
        val list = arrayListOf<SlotAd>()

        try {
            val json = JSONObject(response)
            // Expects a top-level "ads" array of flat ad objects, with no wrapper keyed by type.
            val slotsJsonArray = json.getJSONArray("ads")

            slotsJsonArray.apply {
                (0 until length()).forEach { i ->
                    getJSONObject(i).apply {
                        val slotAd = parseSlotAd(this)
                        list.add(slotAd)
                    }
                }
            }


        } catch (ex: Exception) {
            ex.printStackTrace()
        }



        return list
    }

    /**
     * getString throws when any of the seven keys is missing, and the caller's catch handles it.
     * All values, including price, stay strings.
     */
    private fun parseSlotAd(jsonSlot: JSONObject): SlotAd {
        val id = jsonSlot.getString("ad_id")
        val title = jsonSlot.getString("title")
        val price = jsonSlot.getString("price")
        val image = jsonSlot.getString("image")
        val transactionType = jsonSlot.getString("transaction_type")
        val agentName = jsonSlot.getString("agent_name")
        val agentPhoto = jsonSlot.getString("agent_photo")

        return SlotAd(id, title, price, image, transactionType, agentName, agentPhoto)
    }

}
