/*
 * Gson-mapped product lists for one home section, read from three JSON keys into latest, popular
 * and recommended UiProduct lists.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class MobileUserData(
    @SerializedName("latest_products") val latestProducts: List<UiProduct>,
    @SerializedName("popular_products") val popularProducts: List<UiProduct>,
    @SerializedName("recommended_products") val recommendedProducts: List<UiProduct>
)
