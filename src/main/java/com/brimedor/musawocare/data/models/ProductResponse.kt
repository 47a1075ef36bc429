/*
 * Has the same shape as ProductByCategoryResponse: a status, an optional error and a UiProduct
 * list, all read by Gson.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class ProductResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?,
    @SerializedName("data") val data: List<UiProduct>
)
