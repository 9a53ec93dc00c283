package ro.cylavel.main.services.data

/**
 * One tab of the services screen: a category of services, with the selection state the filter
 * adapter draws.
 */
data class TabData(
    val id: Int,
    val title: String,
    val type: TabType,
    var state: TabItemState = TabItemState.Normal,
)
