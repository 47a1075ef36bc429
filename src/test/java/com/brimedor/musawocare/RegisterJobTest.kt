/*
 * Drives sign-up through the UI. The form takes a phone number, first name and PIN; Firebase phone
 * auth then sends a code, which the test reads from the FirebaseAuth log. A verified code
 * registers the user with the stub backend and opens home, and the second test covers each form
 * error and how network gains and losses keep or reset the code step.
 */
package com.brimedor.musawocare

import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

@RunWith(AndroidJUnit4::class)
class RegisterJobTest : AppTest() {

    /**
     * Types into the fields found by their labels, then submits.
     */
    private fun fill(phone: String, name: String = "Amina", pin: String = "1234") {
        compose.onNodeWithText("Phone Number").performTextInput(phone)
        compose.onNodeWithText("First Name").performTextInput(name)
        compose.onNodeWithText("Pin").performTextInput(pin)
        compose.onNodeWithText("Continue").performClick()
    }

    /** Reports a network, the active one unless named, gained or lost to the app's callbacks. */
    private fun network(available: Boolean, network: Network? = null) = scenario.onActivity { activity ->
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val reported = network ?: connectivity.activeNetwork!!
        // Every callback the app registered is told, as the system would tell it.
        shadowOf(connectivity).networkCallbacks.forEach {
            if (available) it.onAvailable(reported) else it.onLost(reported)
        }
    }

    @Test
    fun newUserSignsInWithTheSmsCodeAndLandsHome() {
        launch()
        waitForText("Login/Register")
        fill("0772123456")
        waitForText("Verify Otp Code")
        // Online, as a device signing in is: offline, the form starts over by design.
        network(available = true)
        // Recreating the activity during the code step keeps the code screen.
        scenario.recreate()
        waitForText("Verify Otp Code")
        // The last six characters of the latest FirebaseAuth log entry are the SMS code.
        val code = ShadowLog.getLogsForTag(FirebaseAuth.TAG).last().msg.takeLast(6)
        compose.onNodeWithText("OTP Code").performTextInput(code)
        compose.onNodeWithText("Verify Otp Code").performClick()
        waitForText("Paracetamol 500mg")

        val stored = runBlocking { context.getUserCreds() }!!
        // The local number typed into the form was stored in international form.
        assertEquals("+256772123456", stored.phoneNumber)
        assertEquals(backend.users.single().webToken, stored.webToken)

        // After another recreation, the stored credentials keep the user on home.
        scenario.recreate()
        waitForText("Paracetamol 500mg")
    }

    @Test
    fun formChecksEachInputBeforeSigningIn() {
        launch()
        waitForText("Login/Register")
        compose.onNodeWithText("Continue").performClick()
        waitForText("All fields required")
        compose.onNodeWithText("DISMISS").performClick()
        fill("+254712345678")
        // A number with another country's prefix is refused before any code is sent.
        waitForText("Number not valid for uganda")
        compose.onNodeWithText("DISMISS").performClick()
        // The phone field is now found by the number it holds.
        compose.onNodeWithText("+254712345678").performTextReplacement("0772123456")
        compose.onNodeWithText("Continue").performClick()
        waitForText("Verify Otp Code")
        compose.onNodeWithText("Verify Otp Code").performClick()
        waitForText("Otp Code is required")
        compose.onNodeWithText("DISMISS").performClick()
        compose.onNodeWithText("OTP Code").performTextInput("000000x")
        compose.onNodeWithText("Verify Otp Code").performClick()
        waitForText("The SMS code is not valid", substring = true)
        compose.onNodeWithText("Verify Otp Code").assertExists()
        // A wrong code keeps the code screen, and no user reaches the backend.
        assertEquals(0, backend.users.size)

        val mobile = ShadowNetwork.newInstance(2)
        network(available = true)
        network(available = true, mobile)
        compose.waitForIdle()
        // Losing one of two networks keeps the code step.
        network(available = false)
        compose.waitForIdle()
        compose.onNodeWithText("OTP Code").assertExists()
        network(available = false, mobile)
        // Losing the last network sends the form back to its start, without the code field.
        waitForText("Continue")
        compose.onNodeWithText("OTP Code").assertDoesNotExist()
    }
}
