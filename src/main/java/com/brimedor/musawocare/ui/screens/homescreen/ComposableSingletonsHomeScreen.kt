package com.brimedor.musawocare.ui.screens.homescreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the home screen.
internal object ComposableSingletonsHomeScreen {
    /**
     * The RowScope receiver lets this lambda fill a Row-scoped content slot, such as a button's.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(
          text = "Retry"
        )
    }
}
