/*
 * A Material3 top app bar with a title and a back arrow; tapping the arrow calls onNavigateUp.
 */
package com.brimedor.musawocare.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/**
 * The top bar of a screen that is left with back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackTopAppBar(title: String, onNavigateUp: () -> Unit) {
    // The arrow's content description "Go Back" is what accessibility services read aloud and what
    // AppTest's tap finds the button by.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onNavigateUp) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Go Back") }
        }
    )
}
