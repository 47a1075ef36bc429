/*
 * Sets the delivery location in two ways: by typing a place on the location screen, which then
 * shows on home, and by GPS fixes handed straight to the view model.
 */
package com.brimedor.musawocare

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LocationJobTest : AppTest() {
    @Test
    fun typedPlaceAndGpsFixSetTheDeliveryLocation() {
        logIn()
        launch()
        waitForText("Latest")
        tap("Delivery location")
        waitForText("Locality : ?Location")
        compose.onNodeWithText("Delivery place").performTextInput("Ntinda")
        compose.onNodeWithText("Confirm Location").performClick()
        waitForText("Latest")
        compose.onNodeWithText("Ntinda").assertExists()

        viewModel().updateGpsLocation(0.3163, 32.5822)
        waitForText("Nakasero")
        // Latitude 95 is out of range, so this fix gives no place and the app asks for a location.
        viewModel().updateGpsLocation(95.0, 32.5822)
        waitForText("Choose Delivery Location")
    }
}
