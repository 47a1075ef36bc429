/*
 * Shows the view model's player in a full-width 16:9 box, with any playback error text below it.
 */
package com.brimedor.musawocare.ui.screens.videoscreen

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.components.BackTopAppBar
import com.brimedor.musawocare.ui.components.BudduPlayer

/**
 * Builds the player on entry and releases it on leaving.
 */
@Composable
fun VideoScreen(viewModel: DagalaVM, application: Application, onNavigateUp: () -> Unit) {
    val player by viewModel.playerState.collectAsStateWithLifecycle()
    val playbackError by viewModel.playbackError.collectAsStateWithLifecycle()
    // Keyed on Unit: initializePlayer runs once when the screen enters composition and
    // releasePlayer runs when it leaves, so each visit pairs one start with one release.
    DisposableEffect(Unit) {
        viewModel.initializePlayer(application)
        onDispose { viewModel.releasePlayer() }
    }
    Scaffold(topBar = { BackTopAppBar("Video", onNavigateUp) }) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding)) {
            // Until playerState holds a player, nothing takes the video's place, but an error can
            // still be shown.
            player?.let {
                BudduPlayer(it, Modifier.fillMaxWidth().aspectRatio(16f / 9f), viewModel)
            }
            // An empty string means there is no error to show.
            if (playbackError.isNotEmpty()) {
                Text(playbackError, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
            }
        }
    }
}
