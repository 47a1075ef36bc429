/*
 * Holds fixed composable lambdas for a form with phone, name, password and OTP fields, plus a back
 * icon, a padded snackbar and spacers. Each lambda is built once as a property of this object, so
 * callers reuse one instance each time.
 */
package com.brimedor.musawocare.ui.screens.registerscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsRegisterScreen {
    internal val goBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Go Back")
    }

    /**
     * Takes the SnackbarData it is handed and draws a Snackbar inset by 12dp, matching the shape
     * of the snackbar slot of SnackbarHost.
     */
    internal val paddedSnackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(data, modifier = Modifier.padding(12.dp))
    }

    /**
     * The LazyItemScope receiver means it can only be invoked as lazy list item content.
     */
    internal val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }

    /**
     * With no receiver it fits plain label slots, unlike the RowScope lambdas used for button
     * content.
     */
    internal val phoneNumberLabel: @Composable () -> Unit = {
        Text("Enter Your Phone Number")
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text("Enter Your Name")
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("Password")
    }

    internal val continueButtonSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * The RowScope receiver matches the content slot of a Material 3 Button.
     */
    internal val continueLabel: @Composable RowScope.() -> Unit = {
        Text("Continue")
    }

    internal val otpCodeLabel: @Composable () -> Unit = {
        Text("Otp Code")
    }

    internal val verifyButtonSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    internal val verifyOtpCodeLabel: @Composable RowScope.() -> Unit = {
        Text("Verify Otp Code")
    }

    internal val goToHomeScreenLabel: @Composable RowScope.() -> Unit = {
        Text("Go To Home Screen")
    }
}
