package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

/**
 * A product as lists show it; imageUrls and videoUrls are comma-separated file names.
 */
data class UiProduct(
    @SerializedName("slug") val slug: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String,
    @SerializedName("image_urls") val imageUrls: String,
    @SerializedName("video_urls") val videoUrls: String
)
