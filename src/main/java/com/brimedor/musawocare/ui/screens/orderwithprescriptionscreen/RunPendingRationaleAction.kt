/*
 * Runs a deferred action once every permission in the given state is granted, then clears the
 * holder.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import androidx.compose.runtime.MutableState
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
fun runPendingRationaleAction(cameraAndGalleryPermissionsState: MultiplePermissionsState, actionAfterRationale: MutableState<(() -> Unit)?>) {
    // While any permission is still missing, the action stays stored for a later call.
    if (cameraAndGalleryPermissionsState.allPermissionsGranted && actionAfterRationale.value != null) {
        actionAfterRationale.value?.invoke()
        // Clearing keeps the same action from running again on later calls.
        actionAfterRationale.value = null
    }
}
