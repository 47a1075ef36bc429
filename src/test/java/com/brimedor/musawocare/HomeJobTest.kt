/*
 * Checks the store screens against the stub backend: the home rows, the Labs and Ask Doctor tabs,
 * the Insurance link, and opening a product both from home and from the products route. The second
 * test covers a failed first load followed by Retry, and a stored token the backend no longer
 * knows.
 */
package com.brimedor.musawocare

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeJobTest : AppTest() {

    @Test
    fun storeScreensShowTheBackendsRowsAndOpenWhatIsTapped() {
        logIn()
        launch()
        waitForText("Recommended For You")
        compose.onNodeWithText("Popular").assertExists()
        compose.onNodeWithText("Latest").assertExists()
        // Prices repeat across rows, so only the first match is checked.
        compose.onAllNodesWithText("UGX 12,500").onFirst().assertExists()

        compose.onNodeWithText("Labs").performClick()
        waitForText("Malaria Test")
        compose.onNodeWithText("Recommended Tests").assertExists()
        compose.onNodeWithText("Ask Doctor").performClick()
        waitForText("GP Consultation")
        compose.onAllNodesWithText("UGX 30,000").onFirst().assertExists()
        compose.onNodeWithText("Insurance").performClick()
        // Insurance starts an outside activity; Robolectric records it instead of opening it, and
        // the test reads its URL.
        scenario.onActivity {
            assertEquals(Constants.baseUrl + "insurance-care", shadowOf(it).nextStartedActivity.dataString)
        }
        compose.onNodeWithText("Home").performClick()
        waitForText("Recommended For You")
        compose.onAllNodesWithText("Paracetamol 500mg").onFirst().performClick()
        waitForText("Price : 12,500 per pack")

        navigate("products")
        waitForText("Amoxicillin 250mg")
        compose.onNodeWithText("Amoxicillin 250mg").performClick()
        waitForText("Price : 6,000 per strip")
    }

    @Test
    fun failedLoadOffersRetryAndAnUnknownTokenLogsOut() {
        logIn()
        backend.stop()
        launch()
        waitForText("Something went wrong")
        backend.startServer()
        compose.onNodeWithText("Retry").performClick()
        waitForText("Recommended For You")
        // Closing the scenario ends the activity, so the next launch starts afresh.
        scenario.close()

        // After reset the backend no longer accepts the stored token, and the app falls back to
        // the login screen.
        backend.reset()
        launch()
        waitForText("Login/Register")
    }
}
