/*
 * Checks the product detail screen against the stub backend: price and stock, the limits of the
 * quantity stepper, the bold part of the description, adding to the cart twice, and the like and
 * read feedback the screen posts. The second test removes a product from the backend's list so its
 * detail load fails, then puts it back so Retry succeeds.
 */
package com.brimedor.musawocare

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.font.FontWeight
import androidx.test.ext.junit.runners.AndroidJUnit4
import backendstub.DagalaBackend.Feedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class ProductDetailJobTest : AppTest() {

    @Test
    fun detailShowsTheProductAndAddsTheChosenQuantityToTheCart() {
        val phone = logIn().phoneNumber
        launch()
        waitForText("Latest")
        compose.onAllNodesWithText("Paracetamol Syrup 100ml").onFirst().performClick()
        waitForText("Price : 8,000 per bottle")
        compose.onNodeWithText("Available Quantity : 3 bottle").assertExists()
        // Four Increase taps stop at the 3 in stock, and four Decrease taps stop at 1.
        tap("Increase quantity", 4)
        compose.onNodeWithText("3 bottle").assertExists()
        tap("Decrease quantity", 4)
        compose.onNodeWithText("1 bottle").assertExists()
        tap("notifications")

        waitForText("Latest")
        compose.onAllNodesWithText("Paracetamol 500mg").onFirst().performClick()
        waitForText("Price : 12,500 per pack")
        val description = compose.onNodeWithText("Relieves pain", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first()
        // The description is rich text, and the test looks for a bold span that covers exactly
        // Relieves pain.
        assertTrue(description.spanStyles.any {
            it.item.fontWeight == FontWeight.Bold && description.text.substring(it.start, it.end) == "Relieves pain"
        })
        tap("Increase quantity")
        compose.onNodeWithText("Add to Cart").performClick()
        waitForText("Cart/Shopping List")
        tap("Go Back")
        waitForText("Add to Cart")
        tap("Increase quantity")
        compose.onNodeWithText("Add to Cart").performClick()
        // The two adds of 2 packs merge into one line: 4 × 12,500 = 50,000.
        waitForText("4 pack : UGX 50,000")

        // Feedback is posted in the background, so the test waits until both likes arrive.
        compose.waitUntil(10_000) { backend.feedback.count { it.type == "like" } == 2 }
        // Both likes collapse into one set element, so they carry the same phone and slug.
        assertEquals(setOf(Feedback(phone, "like", "paracetamol-500mg")), backend.feedback.filter { it.type == "like" }.toSet())
        assertTrue(Feedback(phone, "read", "paracetamol-500mg") in backend.feedback)
        // No log message may contain the user's phone number.
        assertTrue(ShadowLog.getLogs().none { phone in it.msg })
    }

    @Test
    fun failedLoadShowsTheErrorAndRetryLoadsTheProduct() {
        logIn()
        launch()
        waitForText("Latest")
        // The backend's product list is changed in place, which the cast to MutableList allows.
        val products = backend.data.products as MutableList
        val vitaminC = products.first { it.slug == "vitamin-c" }
        products.remove(vitaminC)
        compose.onAllNodesWithText("Vitamin C 1000mg").onFirst().performClick()
        waitForText("error No product vitamin-c")
        products.add(vitaminC)
        compose.onNodeWithText("Retry").performClick()
        waitForText("Price : 15,000 per tube")
    }
}
