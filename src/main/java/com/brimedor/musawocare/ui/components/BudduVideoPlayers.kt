/*
 * Wraps a Media3 Player in two Compose views: a muted, looping preview at triple speed whose taps
 * go to the caller, and a full player at normal speed and volume whose surface tap shows or hides
 * a controls overlay. Both composables set volume, speed and repeat mode on the player object
 * itself on every recomposition, so if one player is shared, the settings of whichever recomposed
 * last remain in effect. The controls row reads the position from the view model's
 * currentVideoPosition flow and the duration from the player. Most of its actions are gated on a
 * current media item.
 */
package com.brimedor.musawocare.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.ui.compose.ContentFrame
import androidx.media3.ui.compose.SURFACE_TYPE_SURFACE_VIEW
import androidx.media3.ui.compose.buttons.PlayPauseButton
import androidx.media3.ui.compose.buttons.SeekBackButton
import androidx.media3.ui.compose.modifiers.resizeWithContentScale
import androidx.media3.ui.compose.state.rememberPresentationState
import com.brimedor.musawocare.toPrettyTime
import com.brimedor.musawocare.ui.DagalaVM

@Composable
fun MutedBudduPlayer(player: Player, modifier: Modifier = Modifier, onPlayerClicked: () -> Unit) {
    Box(
        modifier = modifier.clickable(onClick = { onPlayerClicked() }),
        contentAlignment = Alignment.TopStart
    ) {
        // The cover flag from this state drives the grey box below, which hides the surface while
        // it should not be shown.
        val presentationState = rememberPresentationState(player)
        //media3 conf
        player.volume = 0F //mute
        // Speed 3 with pitch 1, so the preview runs three times as fast without a pitch shift.
        player.playbackParameters = PlaybackParameters(3F,1F)
        // Loops the current item, so the preview never stops at its end.
        player.repeatMode = Player.REPEAT_MODE_ALL
        ContentFrame(
            player = player,
            surfaceType = SURFACE_TYPE_SURFACE_VIEW
        )
        // matchParentSize makes the grey box exactly as large as the frame it covers, without
        // changing the Box's own size.
        if (presentationState.coverSurface) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.LightGray))
        }
    }

}

@Composable
fun BudduPlayer(
    player: Player,
    modifier: Modifier = Modifier,
    viewModel: DagalaVM,
) {
    // Controls start visible, and the flag resets whenever this composable leaves composition.
    val showControls = remember { mutableStateOf(true) }
    val presentationState = rememberPresentationState(player)
    Box(modifier = modifier) {
        //media3 conf
        player.volume = 1F
        // Resets the speed and volume to normal, undoing the preview's 3x speed and mute when the
        // same player is reused.
        player.playbackParameters = PlaybackParameters(1F,1F)
        player.repeatMode = Player.REPEAT_MODE_ALL
        ContentFrame(
            player = player,
            modifier = Modifier
                .resizeWithContentScale(ContentScale.Fit, presentationState.videoSizeDp)
                .clickable(
                    remember {
                        // The remembered interaction source with a null indication lets taps
                        // register without a ripple effect.
                        MutableInteractionSource()
                    }, null,
                    enabled = true,
                    onClick = remember {{
                        // Flipping the flag triggers a recomposition that adds or removes the
                        // whole overlay and its controls.
                        showControls.value = !showControls.value
                    }}
                ),
            surfaceType = SURFACE_TYPE_SURFACE_VIEW
        )
        // The overlay's 0.1 alpha black only slightly darkens the video beneath the controls.
        if (showControls.value) {
            // Apply a darkening overlay to the player surface
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.1f))
            ) {
                // Player controls
                MinimalControls(
                    player = player,
                    viewModel = viewModel,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}

/**
 * This composable lets a user toggle the play and pause state of a [Player] and seek
 * 10 seconds back or forward.
 *
 * A [Text] composable that shows the current position and the duration of the buddu is shown as well.
 *
 */
@Composable
fun MinimalControls(
    player: Player,
    viewModel: DagalaVM,
    modifier: Modifier = Modifier
) {
    // Each new position emitted by the view model recomposes this row.
    val videoPos = viewModel.currentVideoPosition.collectAsState()
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rewind subtracts 10000 ms from the current position, so a position of 4000 requests a
        // seek to -6000. The button is disabled with no media item.
        SeekBackButton(player) {
            IconButton(
                onClick = {
                    player.seekTo(player.currentPosition - 10000)
                },
                content = { Icon(imageVector = Icons.Filled.FastRewind,
                    contentDescription = null)},
                enabled = player.currentMediaItem != null
            )
        }
        PlayPauseButton(player) {
            IconButton(
                onClick = {
                    if (player.currentMediaItem != null) {
                        // The toggle from PlayPauseButton runs only when an item is loaded, and
                        // showPlay chooses which icon is drawn.
                        onClick()
                    }
                },
                content = {
                    Icon(
                        imageVector =
                            if (showPlay) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                        contentDescription = null)
                          }
            )
        }
        // Forward adds 10000 ms, for example 50000 to 60000. Unlike rewind, this button stays
        // enabled and instead ignores taps when no item is set.
        SeekBackButton(player) {
            IconButton(
                onClick = {
                    if (player.currentMediaItem != null) {
                        player.seekTo(player.currentPosition + 10000)
                    }
                },
                content = { Icon(imageVector = Icons.Filled.FastForward,
                    contentDescription = null)}
            )
        }

        // With no media item, or before its length is known, there is no position or duration, so
        // a fixed placeholder is shown instead. The position is read in either case, so each new
        // one redraws the text.
        val position = videoPos.value
        // C.TIME_UNSET marks a duration the player does not know yet.
        if (player.currentMediaItem == null || player.duration == C.TIME_UNSET) {
            Text("--:--/--:--")
        } else {
            // Joins the view model's position and the player's duration with a slash, each
            // formatted by toPrettyTime.
            Text(
                position.toPrettyTime() + "/" + player.duration
                    .toPrettyTime()
            )
        }
    }

}
