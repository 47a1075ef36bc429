/*
 * Gson-mapped envelope for home data: a status string, an optional error and an optional HomeData
 * payload.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class HomeResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?,
    @SerializedName("data") val data: HomeData?
)
