/*
 * Shows the city and locality from the view model's location state and a field for typing a
 * delivery place. Confirm first hands the typed text to saveManualLocation and then calls
 * onConfirmLocationClick, so the save is issued before navigation.
 */
package com.brimedor.musawocare.ui.screens.location

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.components.BackTopAppBar

/**
 * Shows the current city and locality and takes a typed delivery place.
 */
@Composable
fun LocationScreen(
    viewModel: DagalaVM,
    application: Application,
    onNavigateUp: () -> Unit,
    onConfirmLocationClick: () -> Unit
) {
    val location by viewModel.locationState.collectAsStateWithLifecycle()
    // The typed place lives only in this composition: it starts empty on each visit and is not
    // filled from the saved location.
    var place by remember { mutableStateOf("") }
    Scaffold(topBar = { BackTopAppBar("Delivery Location", onNavigateUp) }) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding).padding(16.dp)) {
            // A null location or a null field falls back to the placeholders "?City" and
            // "?Location".
            Text("City : ${location?.city ?: "?City"}")
            Text("Locality : ${location?.locality ?: "?Location"}")
            OutlinedTextField(
                value = place,
                onValueChange = { place = it },
                label = { Text("Delivery place") },
                modifier = Modifier.fillMaxWidth()
            )
            // The button is enabled only for non-blank text, so a field holding only spaces can
            // never be confirmed.
            Button(
                onClick = {
                    viewModel.saveManualLocation(place)
                    onConfirmLocationClick()
                },
                enabled = place.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Confirm Location") }
        }
    }
}
