/*
 * Shows a thank-you heading, an order number and a Home button that calls onNavigateToHome.
 */
package com.brimedor.musawocare.ui.screens.thankyou

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.ui.DagalaVM

/**
 * Shows the number of the order just placed, from the cart or from the prescription form. Leaving
 * the screen starts the next order afresh.
 */
@Composable
fun ThankYouScreen(viewModel: DagalaVM, onNavigateUp: () -> Unit, onNavigateToHome: () -> Unit) {
    val cart by viewModel.cartState.collectAsStateWithLifecycle()
    val prescriptionOrder by viewModel.orderWithPrescriptionUiState.collectAsStateWithLifecycle()
    // A cart post whose status is success supplies the number; any other status makes the
    // prescription order's number show instead.
    val orderNumber = if (cart.postResult.status == "success") cart.postResult.saleId else prescriptionOrder.orderNumber

    // Keyed on Unit, so it is set up once per visit. startNewOrder runs when the screen leaves
    // composition, whether the user leaves through Home or through back.
    DisposableEffect(Unit) {
        onDispose { viewModel.startNewOrder() }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Thank you for your order", style = MaterialTheme.typography.headlineSmall)
        Text("Order number : $orderNumber")
        Button(onClick = onNavigateToHome) { Text("Home") }
    }
}
