package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

/**
 * On success message holds the web token that later calls send as "Bearer <token>".
 */
data class RegisterResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?,
    @SerializedName("message") val message: String
)
