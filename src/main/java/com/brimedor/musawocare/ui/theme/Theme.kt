/*
 * A light Material3 scheme that sets the primary colour, its container colour and the colours
 * drawn on both; every other colour keeps lightColorScheme's defaults.
 */
package com.brimedor.musawocare.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val PrimaryTeal = Color(0xFF00796B)
val Gray600 = Color(0xFF757575)

@Composable
fun DagalaTheme(content: @Composable () -> Unit) {
    // CustomAppBar reads primary and primaryContainer from this scheme for its header and for the
    // selected category.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = PrimaryTeal,
            onPrimary = Color.White,
            primaryContainer = Color(0xFFB2DFDB),
            onPrimaryContainer = Color(0xFF00201C)
        ),
        content = content
    )
}
