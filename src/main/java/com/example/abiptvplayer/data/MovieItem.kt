/*
 * Gson reads one movie entry into this; absent keys stay null, and categoryId is a string.
 */
package com.example.abiptvplayer.data

import com.google.gson.annotations.SerializedName

data class MovieItem(
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
)
