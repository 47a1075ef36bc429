/*
 * Shows the cart lines, the order total and a confirm button, all read from the shared view
 * model's cart state. Confirming sends the order with the logged-in user's token and phone number,
 * and with the locality and coordinates from the location state. The screen then watches the post
 * result and opens Thank you when its status becomes success. The quantity and remove buttons act
 * on a line by its slug through the view model, and the screen redraws from the cart state that
 * the view model emits.
 */
package com.brimedor.musawocare.ui.screens.cartscreen

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.formatCurrencyNoDecimals
import com.brimedor.musawocare.ui.DagalaVM

/**
 * The cart's lines with their quantity controls and the order's confirmation. The order goes to
 * the delivery place of the location state; a successful post opens Thank you.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(
    viewModel: DagalaVM,
    application: Application,
    onNavigateUp: () -> Unit,
    onNavigateToThankYou: () -> Unit
) {
    val cart by viewModel.cartState.collectAsStateWithLifecycle()
    val userCredsState by viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
    val location by viewModel.locationState.collectAsStateWithLifecycle()

    // The effect is keyed on the status string, so navigation fires once when the status changes
    // to success, not on every recomposition. The status must change away from success before the
    // effect can fire again.
    LaunchedEffect(cart.postResult.status) {
        if (cart.postResult.status == "success") onNavigateToThankYou()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCartScreen.cartTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateUp, content = ComposableSingletonsCartScreen.backIcon)
                }
            )
        },
        bottomBar = {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // Only the error status shows a message here; any other status shows nothing above
                // the total.
                if (cart.postResult.status == "error") {
                    Text(cart.postResult.error, color = MaterialTheme.colorScheme.error)
                }
                // The number total is turned into text first, because formatCurrencyNoDecimals is
                // called on a String.
                Text("Total : UGX " + cart.total.toString().formatCurrencyNoDecimals(), fontWeight = FontWeight.Bold)
                // The button is disabled while the cart has no items, so an empty order is never
                // posted. When the user is not LoggedIn, a tap does nothing.
                Button(
                    onClick = {
                        (userCredsState as? UserCredsUiState.LoggedIn)?.let {
                            // The token is sent with the Bearer prefix. With no location, the
                            // order carries an empty locality and null latitude and longitude.
                            viewModel.placeOrder(
                                "Bearer ${it.creds.webToken}",
                                it.creds.phoneNumber,
                                location?.locality ?: "",
                                location?.latitude,
                                location?.longitude,
                                cart
                            )
                        }
                    },
                    enabled = cart.items.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsCartScreen.confirmOrderLabel
                )
            }
        }
    ) { contentPadding ->
        LazyColumn(modifier = Modifier.padding(contentPadding)) {
            // Each row shows the name, then the quantity, the sku and the formatted lineTotal of
            // that line.
            items(cart.items) { item ->
                Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.name, fontWeight = FontWeight.Bold)
                        Text("${item.quantity} ${item.sku} : UGX " + item.lineTotal.toString().formatCurrencyNoDecimals())
                    }
                    // This button passes -1 and the next one passes 1, each together with the slug
                    // of the line being shown.
                    IconButton(onClick = { viewModel.updateCartQuantity(item.slug, -1) }, content = ComposableSingletonsCartScreen.decreaseIcon)
                    IconButton(onClick = { viewModel.updateCartQuantity(item.slug, 1) }, content = ComposableSingletonsCartScreen.increaseIcon)
                    IconButton(onClick = { viewModel.removeCartItem(item.slug) }, content = ComposableSingletonsCartScreen.removeIcon)
                }
            }
        }
    }
}
