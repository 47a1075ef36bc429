/*
 * Runs the cart flow against the stub backend. Three products are added from home, then lines are
 * removed and re-counted on the cart screen. Confirm Order is tried offline, then over the stock,
 * then within it, and the recorded sale, the remaining stock and the emptied cart are checked.
 */
package com.brimedor.musawocare

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CartJobTest : AppTest() {

    /**
     * Each cart line repeats the same Remove, Increase and Decrease descriptions, so a line is
     * picked by its zero-based position in screen order.
     */
    private fun tapLine(description: String, line: Int) =
        compose.onAllNodesWithContentDescription(description)[line].performClick()

    @Test
    fun cartIsReviewedAndConfirmedIntoASale() {
        logIn()
        launch()
        waitForText("Latest")
        addToCart("Paracetamol 500mg")
        addToCart("Paracetamol Syrup 100ml")
        addToCart("Vitamin C 1000mg")
        tap("Cart")
        // 12,500 + 8,000 + 15,000, for one of each product.
        waitForText("Total : UGX 35,500")
        tapLine("Remove", 2)
        waitForText("Total : UGX 20,500")
        // The first line holds one pack at 12,500, so this Decrease drops it: 20,500 - 12,500
        // leaves the 8,000 syrup line, which three Increases raise to 4 × 8,000 = 32,000.
        tapLine("Decrease", 0)
        tapLine("Increase", 0)
        tapLine("Increase", 0)
        tapLine("Increase", 0)
        waitForText("4 bottle : UGX 32,000")
        compose.onNodeWithText("Total : UGX 32,000").assertExists()

        backend.stop()
        compose.onNodeWithText("Confirm Order").performClick()
        waitForText("failed. Try again later", substring = true)
        backend.startServer()
        compose.onNodeWithText("Confirm Order").performClick()
        // With the backend back, the order reaches the stock check and is refused, because 4
        // bottles exceed the 3 in stock.
        waitForText("Only 3 bottle of Paracetamol Syrup 100ml in stock", substring = true)
        tapLine("Decrease", 0)
        compose.onNodeWithText("Confirm Order").performClick()
        waitForText("Order number : S-1001")
        assertEquals(mapOf("paracetamol-syrup" to 3), backend.sales.single().lines)
        // The sale holds 3 bottles, and the stock falls from 3 to 0.
        assertEquals(0, backend.data.products.first { it.slug == "paracetamol-syrup" }.stock_quantity)

        compose.onNodeWithText("Home").performClick()
        waitForText("Latest")
        tap("Cart")
        waitForText("Total : UGX 0")
        compose.onNodeWithContentDescription("Remove").assertDoesNotExist()
    }
}
