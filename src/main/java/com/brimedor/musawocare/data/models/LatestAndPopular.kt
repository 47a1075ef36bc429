/*
 * Gson-mapped pair of UiProduct lists read from "latest_products" and "popular_products", the same
 * keys MobileUserData uses apart from recommended.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class LatestAndPopular(
    @SerializedName("latest_products") val latestProducts: List<UiProduct>,
    @SerializedName("popular_products") val popularProducts: List<UiProduct>
)
