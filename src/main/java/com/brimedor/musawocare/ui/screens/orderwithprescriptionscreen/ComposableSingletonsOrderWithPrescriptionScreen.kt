package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Singleton objects for composable lambdas in [OrderWithPrescriptionScreen].
 */
internal object ComposableSingletonsOrderWithPrescriptionScreen {
    /**
     * The title of the screen.
     */
    val orderWithPrescriptionTitle: @Composable () -> Unit = { Text("Order With Prescription") }

    /**
     * The icon for the back button.
     */
    val goBackIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Go Back") }

    /**
     * The header text for the "upload prescription" section.
     */
    val uploadPrescriptionHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Upload Your Prescription Here",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(top = 8.dp)
        )
    }

    /**
     * List item that shows the info and guide section.
     */
    val infoAndGuideItem: @Composable LazyItemScope.() -> Unit = { InfoAndGuideSection() }

    /**
     * Label for the button to grant permissions.
     */
    val grantPermissionsLabel: @Composable RowScope.() -> Unit = { Text("Grant Permissions") }

    /**
     * Label for the button to dismiss the permission request.
     */
    val notNowLabel: @Composable RowScope.() -> Unit = { Text("Not Now") }

    /**
     * Label for the button to go to the settings page.
     */
    val goToSettingsLabel: @Composable RowScope.() -> Unit = { Text("Go to Settings") }

    /**
     * Title for the dialog that tells the user permissions are required.
     */
    val permissionsRequiredTitle: @Composable () -> Unit = { Text("Permissions Required") }

    /**
     * Message for the dialog that informs the user about the necessary permissions.
     */
    val permissionsRequiredMessage: @Composable () -> Unit = {
        Text("We need access to your camera and storage to allow you to take and upload prescription images. Please grant the necessary permissions.")
    }

    /**
     * Content for the "CONTINUE" button which includes the button text and an icon.
     */
    val continueButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The label is sized in sp, so it grows with the user's font scale. The 8.dp gap and
            // the 20.dp arrow below are in dp and stay fixed, so at large font settings the text
            // grows to dwarf the icon. The inner Row centres the label and the arrow vertically
            // against each other and keeps them together as one centred group inside the button's
            // row.
            Text("CONTINUE", fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            // The fixed gap separates the label from the arrow. Because it sits between them in
            // the Row, it stays between them when an RTL layout reverses their order. Removing it
            // would let the arrow touch the last letter.
            Spacer(Modifier.width(8.dp))
            // The trailing forward arrow automatically flips direction for RTL layouts.
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}
