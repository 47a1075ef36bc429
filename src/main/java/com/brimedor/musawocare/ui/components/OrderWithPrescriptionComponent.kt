/*
 * A full-width card with a document icon and the label "Order with Prescription"; a tap on the
 * card calls onClick.
 */
package com.brimedor.musawocare.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Home's entry to ordering with a prescription.
 */
@Composable
fun OrderWithPrescriptionComponent(onClick: () -> Unit) {
    // Padding comes before clickable, so the 16.dp margin around the card does not respond to
    // taps; only the card's own area does.
    Card(modifier = Modifier.fillMaxWidth().padding(16.dp).clickable { onClick() }) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the text beside it says the same.
            Icon(Icons.Filled.Description, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            Text("Order with Prescription", style = MaterialTheme.typography.titleMedium)
        }
    }
}
