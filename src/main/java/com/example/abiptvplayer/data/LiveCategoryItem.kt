/*
 * Gson maps each live-TV category from JSON into this; any missing field stays null.
 */
package com.example.abiptvplayer.data

import com.google.gson.annotations.SerializedName

data class LiveCategoryItem(
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("parent_id") val parentId: Int? = null
)
