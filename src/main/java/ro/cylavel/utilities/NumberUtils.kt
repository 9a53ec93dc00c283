/*
 * Conversions between numbers sent as text and two-decimal strings.
 */
package ro.cylavel.utilities

import java.util.Locale

object NumberUtils {

    /**
     * Reads a number the server sends as text, with a decimal point or comma; text that is not a
     * number gives 0.
     */
    fun convertToFloat(value: String): Float {
        // For example, " 12,5 " becomes 12.5 and "abc" becomes 0.
        return value.trim().replace(",", ".").toFloatOrNull() ?: 0f
    }

    /**
     * Two decimals with a decimal point, e.g. 12.5 gives "12.50".
     */
    fun convertFloatToStringNumberDoubleDecimals(value: Float): String {
        // Locale.US keeps a decimal point whatever the device locale.
        return String.format(Locale.US, "%.2f", value)
    }
}
