/*
 * Gson reads status and an optional PhotonResponse from the JSON key data.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class ReverseResponse(
    @SerializedName("status") val status: String,
    @SerializedName("data") val data: PhotonResponse?
)
