/*
 * Gson fills status and an optional error from the JSON keys of the same names.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class FeedbackResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?
)
