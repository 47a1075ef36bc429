/*
 * Gson-mapped city and locality strings, the same two names that LocationInfo carries.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class PhotonResponse(
    @SerializedName("city") val city: String,
    @SerializedName("locality") val locality: String
)
