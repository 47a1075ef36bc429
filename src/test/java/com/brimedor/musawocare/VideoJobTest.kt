/*
 * Plays the app's video screen by moving the main looper's clock on by hand, 100 ms at a time, and
 * records every time text the controls show along the way. The first test checks the length,
 * looping, pausing, seeking forward, and that the player is released on leaving and made anew on
 * return. The second test points the clip at a file the backend lacks and waits for the player's
 * error.
 */
package com.brimedor.musawocare

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VideoJobTest : AppTest() {
    /**
     * Kept across every play() call in a test and never cleared, so the check for negative times
     * covers every text shown so far, and a failed playUntil reports them all.
     */
    private val seen = mutableListOf<String>()

    /** The texts on screen that hold a "/": the controls' position and length. */
    private fun times() = compose.onAllNodesWithText("/", substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    /** Rewind, play/pause and forward: the buttons without a description. */
    private fun controls() = compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    /** The player's timed steps run only while the main looper's clock moves on. */
    private fun play(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
        seen += times()
    }

    private fun playUntil(condition: () -> Boolean) {
        // Tests the condition before each step, allowing at most 300 steps of 100 ms of looper
        // time, which is 30 s in all.
        repeat(300) { if (condition()) return else play(100) }
        throw AssertionError("not reached; the controls showed $seen")
    }

    @Test
    fun videoPlaysWithItsLengthPausesSeeksAndIsReleasedOnLeaving() {
        logIn()
        launch()
        waitForText("Latest")
        navigate("video")
        playUntil { "00:02/00:03" in times() }
        assertTrue(seen.none { Regex("-\\d").containsMatchIn(it) })
        val player = viewModel().playerState.value!!
        playUntil { player.currentPosition < 2000 } // past the end it starts over

        controls()[1].performClick()
        play(100)
        // One 100 ms step lets the pause take effect; the position read here must then stay the
        // same over the next 2 s.
        val paused = player.currentPosition
        play(2000)
        assertFalse(player.isPlaying)
        assertEquals(paused, player.currentPosition)
        controls()[2].performClick()
        play(100)
        assertTrue(player.currentPosition > paused)

        tap("Go Back")
        waitForText("Latest")
        // Leaving must clear the view model's player, and coming back must make a new one, so the
        // last wait reads the view model again instead of the old player.
        assertNull(viewModel().playerState.value)
        navigate("video")
        playUntil { (viewModel().playerState.value?.currentPosition ?: 0) > 1000 }
    }

    @Test
    fun aVideoTheBackendLacksShowsThePlayersError() {
        val clip = System.getProperty("dagala.videoUrl")
        // The backend replacement answers 404 for any images/ path it has no file for. The old
        // value goes back in finally so that later tests in this process get the working clip.
        System.setProperty("dagala.videoUrl", backend.baseUrl + "images/missing.mp4")
        try {
            logIn()
            launch()
            waitForText("Latest")
            navigate("video")
            playUntil { compose.onAllNodesWithText("Source error").fetchSemanticsNodes().isNotEmpty() }
        } finally {
            System.setProperty("dagala.videoUrl", clip)
        }
    }
}
