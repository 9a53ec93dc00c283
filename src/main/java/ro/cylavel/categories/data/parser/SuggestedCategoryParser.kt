/*
 * Converts a keyed JSON object of suggested categories into model objects across three levels.
 * Each top-level value becomes a SuggestedCategory, and its "items" object yields
 * ChildSuggestedCategoryGroup entries. Each group's "items" object is then flattened into
 * ChildSuggestedCategory leaves. Object keys are ignored except while flattening, where a key that
 * wraps further entries becomes the linkedChildValue of the leaves beneath it. A JSONException is
 * printed and either skips the entry or leaves it with default fields. A null input at any level
 * yields an empty list or a default object.
 */
package ro.cylavel.categories.data.parser

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import ro.cylavel.categories.data.model.ChildSuggestedCategory
import ro.cylavel.categories.data.model.ChildSuggestedCategoryGroup
import ro.cylavel.categories.data.model.SuggestedCategory

object SuggestedCategoryParser {
    fun parseSuggestedCategories(resultJson: JSONObject?): ArrayList<SuggestedCategory> {
        val suggestedCategories = ArrayList<SuggestedCategory>()

        if (resultJson == null) {
            return suggestedCategories
        }

        // Entries whose value is not an object are skipped. parseSuggestedCategory itself never
        // throws, so every object entry adds one item.
        for (key in resultJson.keys()) {
            try {
                val suggestedCategoryJSON = resultJson.getJSONObject(key)
                suggestedCategories.add(parseSuggestedCategory(suggestedCategoryJSON))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return suggestedCategories
    }

    private fun parseSuggestedCategory(suggestedCategoryJson: JSONObject?): SuggestedCategory {
        val suggestedCategory = SuggestedCategory()
        if (suggestedCategoryJson == null) {
            return suggestedCategory
        }

        // Every key is read before any field is set, so a missing or mistyped key leaves the whole
        // object at its defaults rather than half-filled. The caller still adds it.
        try {
            val value = suggestedCategoryJson.getString("value")
            val textLabel = suggestedCategoryJson.getString("text_label")
            val textTitle = suggestedCategoryJson.getString("text_title")
            val parentId = suggestedCategoryJson.getString("parent_id")
            val hasParent = suggestedCategoryJson.getBoolean("has_parent")
            val childSuggestedCategoryGroups = parseChildSuggestedCategoryGroups(suggestedCategoryJson.getJSONObject("items"))

            suggestedCategory.value = value
            suggestedCategory.textLabel = textLabel
            suggestedCategory.textTitle = textTitle
            suggestedCategory.parentId = parentId
            suggestedCategory.hasParent = hasParent
            suggestedCategory.suggestedCategoryGroups = childSuggestedCategoryGroups
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return suggestedCategory
    }

    private fun parseChildSuggestedCategoryGroups(childSuggestedCategoryGroupsJson: JSONObject?): ArrayList<ChildSuggestedCategoryGroup> {
        val childSuggestedCategoryGroups = ArrayList<ChildSuggestedCategoryGroup>()

        if (childSuggestedCategoryGroupsJson == null) {
            return childSuggestedCategoryGroups
        }

        // Same pattern as the top level: non-object values are dropped, and every object value
        // adds a group.
        for (key in childSuggestedCategoryGroupsJson.keys()) {
            try {
                val childSuggestedCategoryJSON = childSuggestedCategoryGroupsJson.getJSONObject(key)
                childSuggestedCategoryGroups.add(parseChildSuggestedCategoryGroup(childSuggestedCategoryJSON))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return childSuggestedCategoryGroups
    }

    private fun parseChildSuggestedCategoryGroup(childSuggestedCategoryGroupJson: JSONObject?): ChildSuggestedCategoryGroup {
        val childSuggestedCategoryGroup = ChildSuggestedCategoryGroup()
        if (childSuggestedCategoryGroupJson == null) {
            return childSuggestedCategoryGroup
        }

        try {
            val textLabel = childSuggestedCategoryGroupJson.getString("text_label")
            val tag = childSuggestedCategoryGroupJson.getString("label")
            val hasParent = childSuggestedCategoryGroupJson.getBoolean("has_parent")
            // parent_label is the only optional key here; when it is absent it becomes an empty
            // string instead of failing the group.
            val parentLabel = childSuggestedCategoryGroupJson.optString("parent_label", "")
            // Flattening starts with an empty parent value, so leaves sitting directly under a
            // group get an empty linkedChildValue.
            val childSuggestedCategories = parseChildSuggestedCategories("", childSuggestedCategoryGroupJson.getJSONObject("items"))

            childSuggestedCategoryGroup.textLabel = textLabel
            childSuggestedCategoryGroup.tag = tag
            childSuggestedCategoryGroup.hasParent = hasParent
            childSuggestedCategoryGroup.parentLabel = parentLabel
            childSuggestedCategoryGroup.items = childSuggestedCategories
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return childSuggestedCategoryGroup
    }

    private fun parseChildSuggestedCategories(parentValue: String,
                                              childSuggestedCategoriesJson: JSONObject?): ArrayList<ChildSuggestedCategory> {
        val childSuggestedCategories = ArrayList<ChildSuggestedCategory>()

        if (childSuggestedCategoriesJson == null) {
            return childSuggestedCategories
        }

        for (key in childSuggestedCategoriesJson.keys()) {
            // optJSONObject returns null for missing or non-object values, which are skipped
            // without an exception.
            val childSuggestedCategoryJSON = childSuggestedCategoriesJson.optJSONObject(key) ?: continue

            // Example: items {"a": {"value": ...}, "b": {"x": {"value": ...}}} yields two leaves.
            // The first is linked to the current parentValue, the second to "b". With deeper
            // nesting only the nearest enclosing key is kept.
            if (childSuggestedCategoryJSON.has("value")) {
                // Final value
                childSuggestedCategories.add(parseChildSuggestedCategory(parentValue, childSuggestedCategoryJSON))
            } else {
                // Parent value, parse it again on its child items
                childSuggestedCategories.addAll(parseChildSuggestedCategories(key, childSuggestedCategoryJSON))
            }
        }

        return childSuggestedCategories
    }

    private fun parseChildSuggestedCategory(parentValue: String, childSuggestedCategoryJson: JSONObject?): ChildSuggestedCategory {
        val childSuggestedCategory = ChildSuggestedCategory()
        if (childSuggestedCategoryJson == null) {
            return childSuggestedCategory
        }

        // Both reads come before the assignments, so a leaf lacking text_value or value keeps its
        // defaults and does not receive parentValue either.
        try {
            val textValue = childSuggestedCategoryJson.getString("text_value")
            val value = childSuggestedCategoryJson.getString("value")

            childSuggestedCategory.textValue = textValue
            childSuggestedCategory.value = value
            childSuggestedCategory.linkedChildValue = parentValue
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return childSuggestedCategory
    }
}
