package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

/**
 * product is the list entry that a tile puts here before navigating; data is the loaded detail.
 */
data class ProductDetailResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String,
    @SerializedName("data") val data: ProductDetail? = null,
    val product: UiProduct? = null
)

data class ProductDetail(
    @SerializedName("name") val name: String,
    @SerializedName("slug") val slug: String,
    @SerializedName("price") val price: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("stock_quantity") val stockQuantity: String,
    @SerializedName("image_urls") val imageUrls: String,
    @SerializedName("video_urls") val videoUrls: String,
    @SerializedName("quill_delta") val quillDelta: String
)
