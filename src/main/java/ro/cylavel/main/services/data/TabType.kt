/*
 * Tells whether a tab is of the category or service kind.
 */
package ro.cylavel.main.services.data

enum class TabType {
    CATEGORY,
    SERVICE
}
