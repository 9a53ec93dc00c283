/*
 * Lists the three states a tab item can be in.
 */
package ro.cylavel.main.services.data

enum class TabItemState {
    Normal,
    Selecting,
    Selected
}
