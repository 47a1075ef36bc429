/*
 * Snapshot of playback position, total duration and whether playback is running.
 */
package com.brimedor.musawocare.ui

data class VideoProgressData(val currentPosition: Long, val duration: Long, val isPlaying: Boolean)
