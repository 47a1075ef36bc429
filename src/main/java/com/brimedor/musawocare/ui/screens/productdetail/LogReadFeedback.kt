/*
 * Logs a message, then on the IO dispatcher sends a "read" feedback event for the shown product
 * through the view model with the user's token as a bearer header.
 */
package com.brimedor.musawocare.ui.screens.productdetail

import android.util.Log
import androidx.compose.runtime.State
import com.brimedor.musawocare.data.models.ProductDetailResponse
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun logReadFeedback(
    currentCreds: State<UserCredsUiState>,
    detailUiState: State<ProductDetailResponse>,
    viewModel: DagalaVM,
) {
    // Callers must ensure the user is logged in, since any other state makes this cast throw.
    val loggedIn = currentCreds.value as UserCredsUiState.LoggedIn
    Log.i("ProductDetail", "Recording read feedback")
    withContext(Dispatchers.IO) {
        val data = detailUiState.value.data
        // Nothing is sent when the detail has no data or no slug.
        if (data != null && data.slug != null) {
            viewModel.submitFeedback(
                "Bearer ${loggedIn.creds.webToken}",
                data.slug,
                "read",
            )
        }
    }
}
