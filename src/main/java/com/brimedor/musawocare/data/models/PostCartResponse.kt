/*
 * Gson fills status and saleId from the JSON keys status and sale_id.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class PostCartResponse(
    @SerializedName("status") val status: String,
    @SerializedName("sale_id") val saleId: String
)
