/*
 * Gson reads status and the UiProduct list under data; this answer has no error field.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class SearchResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: List<UiProduct>
)
