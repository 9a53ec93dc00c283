package ro.cylavel.categories.data.api.response

import ro.cylavel.categories.data.model.Category

/**
 * Result of parsing the categories list.
 */
class CategoryResponse(val success: Boolean, val message: String, val categories: ArrayList<Category>)
