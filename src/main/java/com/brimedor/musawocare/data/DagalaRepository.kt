/*
 * Adapts app-level arguments to the request shapes of a shared web service client and returns that
 * service's ApiResponse unchanged, so callers handle success and failure. Simple lookups forward
 * their values directly, while form-style calls first wrap each text field as a text/plain request
 * body. Prescription orders add one multipart image part per Uri, and cart submission flattens the
 * cart into numbered string fields. The file download path differs: it streams the response into
 * the app cache and yields a file Uri, or null on any error other than cancellation.
 */
package com.brimedor.musawocare.data

import android.app.Application
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.brimedor.musawocare.generateRandomFileName
import com.brimedor.musawocare.guessFileExtension
import com.brimedor.musawocare.toJpgRequestBody
import com.brimedor.musawocare.data.models.ArticleResponse
import com.brimedor.musawocare.data.models.Cart
import com.brimedor.musawocare.data.models.CredsCheckResponse
import com.brimedor.musawocare.data.models.FeedbackRequest
import com.brimedor.musawocare.data.models.FeedbackResponse
import com.brimedor.musawocare.data.models.HomeResponse
import com.brimedor.musawocare.data.models.OrderResponse
import com.brimedor.musawocare.data.models.PostCartResponse
import com.brimedor.musawocare.data.models.ProductByCategoryResponse
import com.brimedor.musawocare.data.models.ProductDetailResponse
import com.brimedor.musawocare.data.models.ProductResponse
import com.brimedor.musawocare.data.models.RegisterResponse
import com.brimedor.musawocare.data.models.ReverseResponse
import com.brimedor.musawocare.data.models.SearchResponse
import com.skydoves.sandwich.ApiResponse
import java.io.File
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class DagalaRepository(val dataStore: DataStore<Preferences>) {

    /**
     * Read from ApiClient once when the repository is constructed, so every method below sends
     * through this same service instance.
     */
    val dagalaWebService = ApiClient.dagalaWebService

    suspend fun getHome(
        token: String
    ): ApiResponse<HomeResponse> = dagalaWebService.getUserHome(token)

    suspend fun getDetail(
        token: String,
        slug: String
    ): ApiResponse<ProductDetailResponse> = dagalaWebService.getProductDetail(token, slug)

    suspend fun getProductsByCategory(
        token: String,
        categorySlug: String
    ): ApiResponse<ProductByCategoryResponse>  = dagalaWebService.getProductsByCategory(token, categorySlug)
    suspend fun reverseSearch(
        latitude: String,
        longitude: String
    ): ApiResponse<ReverseResponse> = dagalaWebService.reverseSearch(latitude, longitude)
    /**
     * When only the query is given, an empty filter string and a limit of 10 are still sent to the
     * service.
     */
    suspend fun quickSearch(
        query: String,
        filter: String = "",
        limit: Int = 10
    ): ApiResponse<SearchResponse> = dagalaWebService.quickSearch(query, filter, limit)
    suspend fun register(
        username: String,
        phoneNumber: String,
        password: String,
        firebaseIdToken: String,
        firebaseMessagingToken: String
    ): ApiResponse<RegisterResponse> {
        // Wrap each field as a plain-text RequestBody
        val usernameBody = username.toRequestBody("text/plain".toMediaTypeOrNull())
        val phoneNumberBody = phoneNumber.toRequestBody("text/plain".toMediaTypeOrNull())
        val passwordBody = password.toRequestBody("text/plain".toMediaTypeOrNull())
        val firebaseIdTokenBody = firebaseIdToken.toRequestBody("text/plain".toMediaTypeOrNull())
        val firebaseMessagingTokenBody = firebaseMessagingToken.toRequestBody("text/plain".toMediaTypeOrNull())

        // The five bodies are passed by position, so their order must match the service method's
        // parameters. Swapping two would send, for example, the password under the phone field.
        return dagalaWebService.register(
            usernameBody,
            phoneNumberBody,
            passwordBody,
            firebaseIdTokenBody,
            firebaseMessagingTokenBody
        )
    }

    suspend fun simpleOrder(
        token: String,
        lastKnownLocation: String,
        lineItems: String
    ): ApiResponse<OrderResponse> {
        // Location and line items arrive already serialized as strings and are only wrapped here,
        // while the token is passed as a plain String.
        val lastKnownLocationBody = lastKnownLocation.toRequestBody("text/plain".toMediaTypeOrNull())
        val lineItemsBody = lineItems.toRequestBody("text/plain".toMediaTypeOrNull())

        return dagalaWebService.simpleOrder(
            token,
            lastKnownLocationBody,
            lineItemsBody
        )
    }

    suspend fun orderWithPrescription(
        token: String,
        latitude: String,
        longitude: String,
        address: String,
        prescriptionUris: List<Uri>,
        application: Application
    ): ApiResponse<OrderResponse> {
        // Build multipart parts for each prescription image
        val imageParts = prescriptionUris.mapIndexed { index, uri ->
            val filename = "image${index + 1}.jpg"
            // File names are 1-based in list order, so three Uris become image1.jpg, image2.jpg
            // and image3.jpg. A Uri that cannot be turned into a body throws before any request is
            // made, and the whole order fails.
            val requestBody = uri.toJpgRequestBody(filename, application)
                ?: throw IllegalArgumentException("Could not create RequestBody from URI: $uri")

            // Every part uses the same field name, images[], and differs only by file name.
            MultipartBody.Part.createFormData("images[]", filename, requestBody)
        }

        val latitudeBody = latitude.toRequestBody("text/plain".toMediaTypeOrNull())
        val longitudeBody = longitude.toRequestBody("text/plain".toMediaTypeOrNull())
        val addressBody = address.toRequestBody("text/plain".toMediaTypeOrNull())

        return dagalaWebService.orderWithPrescription(
            token,
            latitudeBody,
            longitudeBody,
            addressBody,
            imageParts
        )
    }

    /**
     * A null page or pageSize is forwarded as null, not replaced with a default.
     */
    suspend fun getProducts(
        token: String,
        page: Int?,
        pageSize: Int?
    ): ApiResponse<ProductResponse> = dagalaWebService.getProducts(token, page, pageSize)

    suspend fun getArticles(
        token: String,
        page: Int?,
        pageSize: Int?
    ): ApiResponse<ArticleResponse> = dagalaWebService.getArticles(token, page, pageSize)

    suspend fun checkCreds(
        username: String,
        phoneNumber: String,
        password: String
    ): ApiResponse<CredsCheckResponse> = dagalaWebService.checkCreds(username, phoneNumber, password)

    suspend fun submitFeedback(
        token: String,
        feedback: FeedbackRequest
    ): ApiResponse<FeedbackResponse> = dagalaWebService.submitFeedback(token, feedback)

    suspend fun submitOrder(
        token: String,
        phone: String,
        placeName: String,
        latitude: Double?,
        longitude: Double?,
        cart: Cart
    ): ApiResponse<PostCartResponse>{
        // Flatten fields into Map<String, String>
        val fields = mutableMapOf<String, String>().apply {
            put("phone", phone)
            put("placename", placeName)
            // A missing coordinate becomes an empty string rather than a missing key, so both keys
            // are always present.
            put("latitude", latitude?.toString() ?: "")
            put("longitude", longitude?.toString() ?: "")
            // For a cart of two items the map gets itemslength=2 plus slug0, quantity0, slug1 and
            // quantity1. An empty cart sends itemslength=0 and no indexed keys.
            put("itemslength", cart.items.size.toString())

            cart.items.forEachIndexed { index, item ->
                put("slug$index", item.slug)
                put("quantity$index", "${item.quantity}")
            }
        }

        // The token travels separately from the flattened field map.
        return dagalaWebService.postCart(token, fields)
    }
    suspend fun downloadFile(application: Application, fileUrl: String): Uri? {
        return try {
            // The outer try covers the request itself, and the inner one covers naming and writing
            // the file. Either failure is logged and turns into null.
            val response = dagalaWebService.downloadFile(fileUrl)

            try {
                // Guess extension from the response
                val extension = response.guessFileExtension()
                // The extension guessed from the response becomes the suffix of a random name, so
                // each download normally gets its own cache file.
                val fileName = generateRandomFileName(extension)
                val file = File(application.cacheDir, fileName)

                // Delete old file if it exists
                if (file.exists()) {
                    // Runs only if the random name collides with an existing cache file, which is
                    // then replaced.
                    file.delete()
                }

                // The use blocks close both the response stream and the file stream, even when the
                // copy throws partway.
                response.byteStream().use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                Uri.fromFile(file)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        } catch (e: CancellationException) {
            // This clause must come before the general Exception catch, because
            // CancellationException is an Exception. Rethrowing lets coroutine cancellation
            // propagate instead of being reported as a failed download.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
