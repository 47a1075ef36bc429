/*
 * Creates an ExoPlayer for the given context, attaches the error listener, then publishes the
 * player through the view model's player state.
 */
package com.brimedor.musawocare.ui

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

internal class PlayerInitializer(
    private val context: Context,
    private val vm: DagalaVM
) {
    fun initialize() {
        val player = ExoPlayer.Builder(context).build()
        player.addListener(PlayerErrorListener(vm))
        vm._playerState.value = player
    }
}
