package com.brimedor.musawocare

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VideoJobTest : AppTest() {
    @Test
    fun videoRouteBuildsThePlayerShowsItsErrorAndReleasesIt() {
        logIn()
        launch()
        waitForText("Latest")
        navigate("video")
        compose.waitUntil(15_000) { viewModel().playerState.value != null }
        waitForText("Source error", substring = true, timeout = 30_000)
        tap("Go Back")
        waitForText("Latest")
        assertNull(viewModel().playerState.value)
        navigate("video")
        compose.waitUntil(15_000) { viewModel().playerState.value != null }
        assertNotNull(viewModel().playerState.value!!.currentMediaItem)
    }
}
