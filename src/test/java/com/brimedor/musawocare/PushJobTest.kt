/*
 * Tests the Firebase messaging service directly, without the UI. Incoming messages must become
 * notifications that open MainActivity, and a new messaging token must be sent only once user
 * credentials are stored. The second test signs in through Firebase phone auth, registers with the
 * stub backend and saves the credentials before handing the service a new token.
 */
package com.brimedor.musawocare

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class PushJobTest : AppTest() {
    private val service = Robolectric.buildService(DagalaFCMService::class.java).create().get()
    /**
     * This is a getter, so each read returns the notifications posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Builds a RemoteMessage from string pairs put into a Bundle.
     */
    private fun message(vararg pairs: Pair<String, String>) =
        RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun messagesBecomeNotificationsThatOpenTheApp() {
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.title" to "Offer", "gcm.notification.body" to "Vitamin C at 10,000"))
        val first = notifications.single()
        assertEquals("Offer", shadowOf(first).contentTitle)
        assertEquals("Vitamin C at 10,000", shadowOf(first).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(first.contentIntent).savedIntent.component!!.className)

        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.notification.title" to "Stock", "gcm.notification.body" to "Back", "item" to "ors-sachet"))
        // The count goes from 1 to 3, so the second message added two notifications.
        assertEquals(3, notifications.size)
        // Sorting makes the comparison independent of posting order: two of the three carry the
        // string null in extra_data, and one carries the data as JSON.
        assertEquals(
            listOf("null", "null", "{\"item\":\"ors-sachet\"}"),
            notifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("extra_data")!! }.sorted()
        )
    }

    @Test
    fun newTokenIsStoredAndSentOnlyForAStoredUser() {
        service.onNewToken("fcm-before-login")
        // The token is handled in the background, so the test waits before checking that no
        // credentials were created.
        Thread.sleep(500)
        assertNull(runBlocking { context.getUserCreds() })

        val phone = "+256772123456"
        val auth = FirebaseAuth.getInstance()
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phone)
            .setTimeout(60L, TimeUnit.SECONDS).setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
                override fun onVerificationFailed(e: FirebaseException) {}
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    // The code is taken from the last six characters of the latest FirebaseAuth
                    // log entry.
                    val code = ShadowLog.getLogsForTag(FirebaseAuth.TAG).last().msg.takeLast(6)
                    auth.signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code))
                }
            }).build())
        val idToken = auth.currentUser!!.getIdToken(true).result.token!!
        // The message of the register response is the web token saved with the credentials below.
        val webToken = runBlocking { com.brimedor.musawocare.data.DagalaRepository(context.dataStore).register("Amina", phone, "1234", idToken, "old") }
        val creds = com.brimedor.musawocare.data.models.UserCreds("Amina", phone, "1234", idToken, "old",
            ((webToken as com.skydoves.sandwich.ApiResponse.Success).data.message))
        runBlocking { context.saveUserCreds(creds) }

        service.onNewToken("fcm-new")
        compose.waitUntil(10_000) {
            // Idling the main looper on each poll lets posted work run while the test waits.
            shadowOf(Looper.getMainLooper()).idle()
            backend.users.single().firebaseMessagingToken == "fcm-new"
        }
        // The new token is also written to the stored credentials.
        assertEquals("fcm-new", runBlocking { context.getUserCreds() }!!.firebaseMessagingToken)
    }
}
