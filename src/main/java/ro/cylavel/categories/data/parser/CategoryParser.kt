/*
 * Turns a JSON array string of categories into a CategoryResponse. Instances come only from
 * CategoryParserFactory.builder().build(), since both constructors are private. Each array element
 * goes through parseCategory, which maps the id, name, slug, number_of_ads and parent keys onto a
 * Category. It yields null when any key is missing or mistyped, so such elements are skipped
 * rather than failing the whole result.
 */
package ro.cylavel.categories.data.parser

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import ro.cylavel.categories.data.api.response.CategoryResponse
import ro.cylavel.categories.data.model.Category

class CategoryParser private constructor() {
    fun parseCategories(jsonResultString: String): CategoryResponse {
        var parseResult: CategoryResponse
        val parsedCategories = ArrayList<Category>()

        try {
            val categoriesJson = JSONArray(jsonResultString)
            for (i in 0 until categoriesJson.length()) {
                val categoryJson = categoriesJson.getJSONObject(i)
                val parsedCategory = parseCategory(categoryJson)
                parsedCategory?.also {
                    parsedCategories.add(it)
                }
            }
            parseResult = CategoryResponse(true, "", parsedCategories)
        } catch (e: JSONException) {
            e.printStackTrace()
            parseResult = CategoryResponse(false, "Something went wrong", parsedCategories)
        }

        return parseResult
    }

    private fun parseCategory(categoryJson: JSONObject): Category? {
        return try {
            Category(categoryJson.getInt("id"),
                    categoryJson.getString("name"),
                    categoryJson.getString("slug"),
                    categoryJson.getInt("number_of_ads"),
                    categoryJson.getInt("parent"))
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    class CategoryParserFactory
    private constructor() {

        fun build(): CategoryParser {
            return CategoryParser()
        }

        companion object {
            fun builder(): CategoryParserFactory {
                return CategoryParserFactory()
            }
        }
    }
}
