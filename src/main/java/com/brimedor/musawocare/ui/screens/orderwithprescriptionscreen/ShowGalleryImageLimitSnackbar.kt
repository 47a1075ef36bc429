/*
 * Shows the five-image limit message with no action label, suspending until the snackbar is
 * dismissed.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showGalleryImageLimitSnackbar(snackbarHostState: MutableState<SnackbarHostState>) {
    snackbarHostState.value.showSnackbar(
        message = "Cant add more than five images",
    )
}
