/*
 * Copies each player error's message into the view model's playback error state; a null message
 * becomes the text "null".
 */
package com.brimedor.musawocare.ui

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class PlayerErrorListener(private val vm: DagalaVM) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        vm._playbackError.value = error.message.toString()
    }
}
