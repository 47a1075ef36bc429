/*
 * Checks product search against the backend replacement. Typed text lists the matching products,
 * and each entry opens its detail. A query that matches nothing clears the list, and searching
 * with the backend stopped shows a connection failure.
 */
package com.brimedor.musawocare

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SearchJobTest : AppTest() {
    private fun search(query: String) = compose.onNodeWithText("Search products").performTextReplacement(query)

    @Test
    fun typingListsMatchesThatOpenTheirDetail() {
        logIn()
        launch()
        waitForText("Latest")
        tap("Search")
        search("para")
        waitForText("Paracetamol Syrup 100ml")
        compose.onNodeWithText("Paracetamol 500mg").performClick()
        waitForText("Price : 12,500 per pack")
        tap("notifications")
        search("zzz")
        // zzz matches no product name, so this waits up to 10 s until no text containing UGX is
        // left on screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("UGX", substring = true).fetchSemanticsNodes().isEmpty() }
        backend.stop()
        search("vit")
        waitForText("Failed to connect", substring = true)
    }
}
