/*
 * Holds coordinates together with city and locality names; it carries no serialization
 * annotations.
 */
package com.brimedor.musawocare.data.models

data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val city: String,
    val locality: String
)
