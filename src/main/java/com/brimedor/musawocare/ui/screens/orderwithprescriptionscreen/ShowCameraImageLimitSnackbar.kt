/*
 * Shows a five-image limit snackbar with a Dismiss action, suspending until the snackbar is
 * dismissed or its action is performed.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showCameraImageLimitSnackbar(snackbarHostState: MutableState<SnackbarHostState>) {
    snackbarHostState.value.showSnackbar(
        message = "Cant add more than five images",
        actionLabel = "Dismiss"
    )
}
