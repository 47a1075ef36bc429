package com.brimedor.musawocare

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.DagalaBackend
import com.brimedor.musawocare.data.DagalaRepository
import com.brimedor.musawocare.data.models.UserCreds
import com.google.firebase.provider.FirebaseInitProvider
import com.skydoves.sandwich.ApiResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/**
 * What the job tests share: the backend replacement, an empty data store, and MainActivity
 * launched as the launcher starts it.
 */
@Config(qualifiers = "w480dp-h1600dp")
abstract class AppTest {
    val backend: DagalaBackend = DagalaBackend.start()

    @get:Rule
    val compose = createEmptyComposeRule()

    val context: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun startHost() {
        // Robolectric runs no provider of the manifest by itself; a device runs this one at start.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.brimedor.musawocare.firebaseinitprovider")
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @After
    fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
        backend.startServer()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Registers a user with the backend and stores the credentials as a finished sign-in does. */
    fun logIn(phone: String = "+256772123456"): UserCreds = runBlocking {
        val answer = DagalaRepository(context.dataStore).register("Amina", phone, "1234", "id-$phone", "")
        val token = (answer as ApiResponse.Success).data.message
        UserCreds("Amina", phone, "1234", "id-$phone", "", token).also { context.saveUserCreds(it) }
    }

    fun waitForText(text: String, substring: Boolean = false, timeout: Long = 15_000) = compose.waitUntil(timeout) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
