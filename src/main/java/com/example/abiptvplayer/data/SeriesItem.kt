/*
 * Describes one series from server JSON, mapping snake_case fields through Gson; every field is
 * nullable and defaults to null.
 */
package com.example.abiptvplayer.data

import com.google.gson.annotations.SerializedName

data class SeriesItem(
    @SerializedName("series_id") val seriesId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
)
