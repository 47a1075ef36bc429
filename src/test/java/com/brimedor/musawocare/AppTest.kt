package com.brimedor.musawocare

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import com.brimedor.musawocare.ui.DagalaVM
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.DagalaBackend
import com.brimedor.musawocare.data.DagalaRepository
import com.brimedor.musawocare.data.models.UserCreds
import com.skydoves.sandwich.ApiResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Robolectric creates no provider of the manifest by itself; a device creates them at start. */
fun startManifestProviders() {
    val context = ApplicationProvider.getApplicationContext<Application>()
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        .providers!!.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
}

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
        startManifestProviders()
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

    fun tap(description: String, times: Int = 1) = repeat(times) {
        compose.onNodeWithContentDescription(description).performClick()
    }

    /** The activity's own DagalaVM, as its screens share it. */
    fun viewModel(): DagalaVM {
        lateinit var vm: DagalaVM
        scenario.onActivity { vm = ViewModelProvider(it)[DagalaVM::class.java] }
        return vm
    }

    /** Opens a product from Home, adds one to the cart and comes back Home. */
    fun addToCart(name: String) {
        compose.onAllNodesWithText(name).onFirst().performClick()
        waitForText("Add to Cart")
        compose.onNodeWithText("Add to Cart").performClick()
        waitForText("Cart/Shopping List")
        tap("Go Back")
        tap("notifications")
        waitForText("Latest")
    }

    /** Navigates MainActivity's NavHost to a route that no screen of the app opens. */
    fun navigate(route: String) = scenario.onActivity { activity ->
        fun fieldsOf(o: Any) = o.javaClass.declaredFields.map { it.isAccessible = true; it.get(o) }
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(activity.lifecycle) as Iterable<*>
        val impl = observers.flatMap { fieldsOf((it as Map.Entry<*, *>).key!!) }.first { it?.javaClass?.simpleName == "NavControllerImpl" }!!
        (fieldsOf(impl).first { it is NavController } as NavController).navigate(route)
    }
}
