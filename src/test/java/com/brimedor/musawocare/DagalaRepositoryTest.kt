/*
 * Calls the repository directly, with no UI, against a stub backend started for each test
 * instance. ok and code unwrap the sandwich ApiResponse as a success or as an error status; if the
 * other variant comes back, the cast throws and the test fails. register creates the user and
 * returns its message, which the authenticated tests prefix with Bearer and pass as the token.
 */
package com.brimedor.musawocare

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backendstub.DagalaBackend
import com.brimedor.musawocare.data.DagalaRepository
import com.brimedor.musawocare.data.models.Cart
import com.brimedor.musawocare.data.models.CartItem
import com.brimedor.musawocare.data.models.FeedbackRequest
import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.StatusCode
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Every DagalaRepository call, run against the backend replacement. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DagalaRepositoryTest {
    private val backend = DagalaBackend.start()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo = DagalaRepository(app.dataStore)

    private fun <T> ok(response: ApiResponse<T>): T = (response as ApiResponse.Success).data
    private fun code(response: ApiResponse<*>) = (response as ApiResponse.Failure.Error).statusCode

    private fun register(): String = runBlocking {
        ok(repo.register("Amina", "+256772123456", "1234", "id-1", "fcm-1")).message
    }

    @Test
    fun publicCallsAnswerFromTheData() = runBlocking {
        // A blank phone number still comes back as a success, with the error text in its body.
        assertEquals("phone_number is required", ok(repo.register("Amina", " ", "1234", "id-1", "")).error)
        register()
        assertEquals("success", ok(repo.checkCreds("Amina", "+256772123456", "1234")).status)
        assertEquals("error", ok(repo.checkCreds("Amina", "+256772123456", "9999")).status)
        // Search ignores case, so PARA matches both paracetamol products; the extra arguments on
        // the next line cut the result to one.
        assertEquals(listOf("Paracetamol 500mg", "Paracetamol Syrup 100ml"), ok(repo.quickSearch("PARA")).data.map { it.name })
        assertEquals(1, ok(repo.quickSearch("para", "home", 1)).data.size)
        assertEquals(listOf("Malaria Test"), ok(repo.quickSearch("a", "labtest")).data.map { it.name })
        assertEquals("Ntinda", ok(repo.reverseSearch("0.35", "32.61")).data!!.locality)
        // Latitude 95 lies outside -90..90, and the backend answers BadRequest.
        assertEquals(StatusCode.BadRequest, code(repo.reverseSearch("95", "32.61")))
        val image = repo.downloadFile(app, "${Constants.baseUrl}images/ors.png")!!
        // The downloaded file is read back from its Uri path, and its first four bytes are
        // compared with the expected header.
        assertTrue(File(image.path!!).readBytes().copyOf(4).contentEquals(byteArrayOf(-119, 80, 78, 71)))
    }

    @Test
    fun authenticatedCallsNeedTheRegisteredToken() = runBlocking {
        assertEquals(StatusCode.Unauthorized, code(repo.getHome("Bearer nobody")))
        val bearer = "Bearer " + register()
        val home = ok(repo.getHome(bearer)).data!!
        assertEquals("paracetamol-syrup", home.home.latestProducts.first().slug)
        ok(repo.submitFeedback(bearer, FeedbackRequest("like", "vitamin-c")))
        // One like feedback is enough to move vitamin-c to the front of the popular row.
        assertEquals("vitamin-c", ok(repo.getHome(bearer)).data!!.home.popularProducts.first().slug)
        assertEquals("3", ok(repo.getDetail(bearer, "paracetamol-syrup")).data!!.stockQuantity)
        // An unknown slug also returns a success, with the error in the body.
        assertEquals("No product nothing", ok(repo.getDetail(bearer, "nothing")).error)
        // Page 2 with 4 per page starts at ors-sachet.
        assertEquals("ors-sachet", ok(repo.getProducts(bearer, 2, 4)).data.first().slug)
        assertEquals(listOf("malaria-test", "full-blood-count"), ok(repo.getProductsByCategory(bearer, "labtest")).data.map { it.slug })
        assertEquals(2, ok(repo.getArticles(bearer, 1, 2)).articles.size)
    }

    @Test
    fun ordersLowerTheStockAndRecordTheSale() = runBlocking {
        val bearer = "Bearer " + register()
        val cart = Cart().add(CartItem("Paracetamol Syrup 100ml", "paracetamol-syrup", 2, "bottle", 8000.0))
        assertEquals("S-1001", ok(repo.submitOrder(bearer, "+256772123456", "Ntinda", 0.35, 32.61, cart)).saleId)
        // The first order cut the syrup stock from 3 to 1, so repeating the 2-bottle order gets
        // Conflict and records no second sale.
        assertEquals(StatusCode.Conflict, code(repo.submitOrder(bearer, "+256772123456", "Ntinda", 0.35, 32.61, cart)))
        assertEquals(mapOf("paracetamol-syrup" to 2), backend.sales.single().lines)
        // Sale numbers rise by one for each accepted order: S-1001, S-1002, S-1003.
        assertEquals("S-1002", ok(repo.simpleOrder(bearer, "Ntinda", """[{"slug":"ors-sachet","quantity":3}]""")).saleID)
        // The test image is copied into the cache directory so the order can be given a file Uri.
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(File(image()).readBytes()) }
        assertEquals("S-1003", ok(repo.orderWithPrescription(bearer, "0.35", "32.61", "Ntinda", listOf(Uri.fromFile(photo)), app)).saleID)
        assertEquals(0xFF.toByte(), backend.sales.last().images.single()[0])
        // An order with no images and empty coordinates is refused with BadRequest.
        assertEquals(StatusCode.BadRequest, code(repo.orderWithPrescription(bearer, "0", "0", "", emptyList(), app)))
    }

    private fun image() = javaClass.getResource("/backendstub/images/ors.png")!!.path
}
