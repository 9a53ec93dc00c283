/*
 * Holds one home ads section with its count, a comma-grouped count string and a mutable list of
 * its ads.
 */
package ro.cylavel.ads.data.model

data class HomeAdsSection (val id: Long, val slug: String, val name: String, val count: Int, val iconResource: Int, val colorResource: Int) {
    val countFormatted: String
        get() {
            var countFormatted = ""
            val countString = count.toString()

            for (i in countString.indices) {
                // For count 12345, revertedI runs 5,4,3,2,1, so a comma goes before index 2 and
                // gives 12,345. Skipping revertedI equal to the length avoids a leading comma, as
                // with 123456.
                val revertedI = countString.length - i
                countFormatted += if (revertedI % 3 == 0 && revertedI != 0 && revertedI != countString.length) "," + countString[i] else countString[i]
            }
            return countFormatted
        }

    val ads = ArrayList<Ad>()
}
