/*
 * Gson-mapped reply to an order request: status, error and message strings, plus the "sale_id"
 * value exposed as saleID.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class OrderResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String,
    @SerializedName("message") val message: String,
    @SerializedName("sale_id") val saleID: String
)
