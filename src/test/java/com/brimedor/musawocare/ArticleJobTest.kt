/*
 * Drives the article route through the UI against the stub backend: a first visit lists the
 * backend's articles, shows part of one article's text and returns home on Go Back. A second
 * visit, made with the backend stopped, shows the connection error instead.
 */
package com.brimedor.musawocare

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ArticleJobTest : AppTest() {
    @Test
    fun articleRouteListsTheBackendsArticlesOrItsError() {
        logIn()
        launch()
        waitForText("Latest")
        navigate("article")
        waitForText("Preventing Malaria")
        compose.onNodeWithText("Staying Hydrated").assertExists()
        compose.onNodeWithText("Drink clean water", substring = true).assertExists()
        tap("Go Back")
        waitForText("Latest")

        backend.stop()
        navigate("article")
        waitForText("Failed to connect", substring = true)
    }
}
