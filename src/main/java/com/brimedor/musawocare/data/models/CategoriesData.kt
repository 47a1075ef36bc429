/*
 * Gson fills this from a JSON object whose "medication" key holds UiProduct entries.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class CategoriesData(
    @SerializedName("medication") val medication: List<UiProduct>
)
