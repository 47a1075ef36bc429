/*
 * A status with an optional error and message, which Gson fills from the JSON keys of the same
 * names.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class GenericBudduApiResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?,
    @SerializedName("message") val message: String?
)
