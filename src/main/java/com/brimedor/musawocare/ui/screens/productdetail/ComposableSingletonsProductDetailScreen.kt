/*
 * Holds fixed composable lambdas for the product detail screen's back, decrease and increase icons
 * and its Buy label, so each lambda is built once and the same instance is passed to every slot
 * that uses it.
 */
package com.brimedor.musawocare.ui.screens.productdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsProductDetailScreen {

    internal val goBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Go Back")
    }

    internal val decreaseIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Remove, "Decrease")
    }

    internal val increaseIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, "Increase")
    }

    /**
     * The RowScope receiver lets it fill a Button's row content slot directly.
     */
    internal val buyLabel: @Composable RowScope.() -> Unit = {
        Text("Buy")
    }
}
