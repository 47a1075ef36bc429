/*
 * Immutable state holding a location, an address, prescription images to upload, a loading state,
 * an order number and an optional error; only location, address and images lack defaults.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import com.brimedor.musawocare.ui.ImagePrescriptionToUpload
import com.brimedor.musawocare.ui.LoadingState

data class OrderWithPrescriptionUiState(
    val loadingState: LoadingState = LoadingState.Uninitialized,
    val latitude: Double,
    val longitude: Double,
    val address: String,
    val imagePrescriptionsToUpload: ImagePrescriptionToUpload,
    val orderNumber: String = "",
    val error: String? = null
)
