/*
 * Gson fills one live stream per JSON entry and leaves absent keys null; categoryId is kept as a
 * string.
 */
package com.example.abiptvplayer.data

import com.google.gson.annotations.SerializedName

data class LiveStreamItem(
    @SerializedName("stream_id") val streamId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("category_id") val categoryId: String? = null
)
