/*
 * Gson fills these from a home response: five JSON keys, each mapped to a MobileUserData holding
 * latest, popular and recommended product lists.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class HomeData(
    @SerializedName("home") val home: MobileUserData,
    @SerializedName("medication") val medication: MobileUserData,
    @SerializedName("labtest") val labtest: MobileUserData,
    @SerializedName("service") val service: MobileUserData,
    @SerializedName("cosmetic") val cosmetic: MobileUserData
)
