/*
 * Icon and colour are read as nullable resource ids, so null means none was set, though the
 * setters take plain ints.
 */
package ro.cylavel.utilities.data.model

/**
 * An entry of a selectable list (categories, field values): what it sends, what it shows, and how.
 */
interface Item {
    var name: String
    var value: String
    var label: String
    var description: String

    fun getIconRes(): Int?
    fun setIconRes(iconResource: Int)
    fun getColorRes(): Int?
    fun setColorRes(colorResource: Int)
    fun isSelected(): Boolean
    fun setSelected(selected: Boolean)
}
