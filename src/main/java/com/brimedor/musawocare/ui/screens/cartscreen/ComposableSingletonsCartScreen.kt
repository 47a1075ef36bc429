/*
 * Holds the cart screen's fixed title, icons and button label as stored composable lambdas for
 * slot parameters. Each is built once when the object initializes, so recompositions reuse the
 * same instance.
 */
package com.brimedor.musawocare.ui.screens.cartscreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the cart screen.
internal object ComposableSingletonsCartScreen {
    val cartTitle: @Composable () -> Unit = {
        Text(
          text = "Cart/Shopping List"
        )
    }

    /**
     * AutoMirrored flips the arrow in right-to-left layouts, and the content description is read
     * by accessibility services.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Go Back"
        )
    }

    val decreaseIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.Default.Remove,
          contentDescription = "Decrease"
        )
    }

    val increaseIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.Default.Add,
          contentDescription = "Increase"
        )
    }

    /**
     * The error tint is read from MaterialTheme whenever the lambda runs, so it follows the active
     * theme.
     */
    val removeIcon: @Composable () -> Unit = {
        Icon(
          imageVector = Icons.Default.Delete,
          contentDescription = "Remove",
          tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * The RowScope receiver matches the row-based content slot of Material3 buttons.
     */
    val confirmOrderLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Confirm Order"
        )
    }
}
