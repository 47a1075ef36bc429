package com.brimedor.musawocare.data

import com.brimedor.musawocare.data.models.ArticleResponse
import com.brimedor.musawocare.data.models.CredsCheckResponse
import com.brimedor.musawocare.data.models.FeedbackRequest
import com.brimedor.musawocare.data.models.FeedbackResponse
import com.brimedor.musawocare.data.models.GenericBudduApiResponse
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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit interface defining the API endpoints of the Dagala backend.
 *
 * Most methods are suspendable functions that return Sandwich's [ApiResponse] wrapper,
 * which handles success and failure HTTP responses without throwing.
 *
 * - Public endpoints: No token needed (registration, credential check, search, reverse geocoding)
 * - Auth endpoints: Require a token via the HTTP header Authorization
 */
interface DagalaWebService {

    /**
     * Registers a new user with their details and Firebase tokens.
     *
     * Sends multipart form data.
     *
     * @param username The new user's chosen username.
     * @param phoneNumber The new user's phone number.
     * @param password The password for the account.
     * @param firebaseIdToken A Firebase authentication token.
     * @param firebaseMessagingToken The device's token for receiving FCM push notifications.
     * @return A typed [RegisterResponse] wrapped in Sandwich's [ApiResponse].
     */
    @Multipart
    @POST("register")
    suspend fun register(
        @Part("username") username: RequestBody,
        @Part("phone_number") phoneNumber: RequestBody,
        @Part("password") password: RequestBody,
        @Part("firebase_id_token") firebaseIdToken: RequestBody,
        @Part("firebase_messaging_token") firebaseMessagingToken: RequestBody
    ): ApiResponse<RegisterResponse>

    /**
     * Checks a username, phone number and password against the server.
     *
     * Sent as a form-encoded POST body, so the password stays out of the URL and the logs that
     * record it.
     *
     * @param username The user's unique identifier.
     * @param phoneNumber The user's phone number.
     * @param password The user's plaintext password for verification.
     * @return A typed [CredsCheckResponse] wrapped in Sandwich's [ApiResponse].
     */
    @FormUrlEncoded
    @POST("checkcreds")
    suspend fun checkCreds(
        @Field("username") username: String,
        @Field("phone_number") phoneNumber: String,
        @Field("password") password: String
    ): ApiResponse<CredsCheckResponse>

    /**
     * Updates the user's Firebase ID and FCM tokens.
     *
     * @param firebaseIdToken New Firebase authentication token.
     * @param firebaseMessagingToken New device FCM token.
     * @return A basic [GenericBudduApiResponse] wrapped in Sandwich's [ApiResponse].
     */
    @Multipart
    @POST("auth/updatetoken")
    suspend fun updateTokens(
        @Part("firebase_id_token") firebaseIdToken: RequestBody,
        @Part("firebase_messaging_token") firebaseMessagingToken: RequestBody
    ): ApiResponse<GenericBudduApiResponse>

    /**
     * Fetches the data for the user's home screen.
     *
     * @param token The user's authorization token.
     * @return A fully parsed [HomeResponse] wrapped in Sandwich's [ApiResponse].
     */
    @GET("auth/customerhome")
    suspend fun getUserHome(
        @Header("Authorization") token: String
    ): ApiResponse<HomeResponse>

    /**
     * Initiates an order by attaching prescription image files.
     *
     * Uses a multipart request to send the images to the server.
     *
     * @param token The user's authorization token.
     * @param latitude Delivery latitude of the user.
     * @param longitude Delivery longitude of the user.
     * @param address A descriptive delivery address.
     * @param images A list of [MultipartBody.Part] containing prescription image uploads.
     * @return The resulting [OrderResponse] wrapped in Sandwich's [ApiResponse].
     */
    @Multipart
    @POST("auth/orderwithprescription")
    suspend fun orderWithPrescription(
        @Header("Authorization") token: String,
        @Part("latitude") latitude: RequestBody,
        @Part("longitude") longitude: RequestBody,
        @Part("address") address: RequestBody,
        @Part images: List<MultipartBody.Part>
    ): ApiResponse<OrderResponse>

    /**
     * Places an order using products from the cart.
     *
     * @param token The user's authorization token.
     * @param lastKnownLocation The user's last known location.
     * @param lineItems The order lines.
     * @return The resulting [OrderResponse] wrapped in Sandwich's [ApiResponse].
     */
    @Multipart
    @POST("auth/order")
    suspend fun simpleOrder(
        @Header("Authorization") token: String,
        @Part("last_known_location") lastKnownLocation: RequestBody,
        @Part("line_items") lineItems: RequestBody
    ): ApiResponse<OrderResponse>

    /**
     * Sends the shopping cart to the backend server as form fields.
     *
     * @param token The user's authorization token.
     * @param allFields A map containing the flattened cart entries.
     * @return A [PostCartResponse] wrapped in Sandwich's [ApiResponse].
     */
    @FormUrlEncoded
    @POST("auth/cart")
    suspend fun postCart(
        @Header("Authorization") token: String,
        @FieldMap allFields: Map<String, String>
    ): ApiResponse<PostCartResponse>

    /**
     * Searches for products based on a query string and a filter.
     *
     * @param query User's search text (e.g., "paracetamol").
     * @param filter Active search filter.
     * @param limit Maximum returned search count.
     * @return [SearchResponse] with the matched items wrapped in Sandwich's [ApiResponse].
     */
    @GET("quicksearch")
    suspend fun quickSearch(
        @Query("q") query: String,
        @Query("filter") filter: String,
        @Query("limit") limit: Int
    ): ApiResponse<SearchResponse>

    /**
     * Submits a coordinate so the backend server can derive a human-readable address.
     *
     * @param latitude Target latitude.
     * @param longitude Target longitude.
     * @return Reverse geocode address details wrapped in Sandwich's [ApiResponse].
     */
    @GET("reverse")
    suspend fun reverseSearch(
        @Query("lat") latitude: String,
        @Query("lon") longitude: String
    ): ApiResponse<ReverseResponse>

    /**
     * Downloads a file from a fully qualified dynamic URL.
     *
     * Bypasses the base URL configuration.
     *
     * @param fileUrl Complete URL of the file resource.
     * @return The raw file body.
     */
    @GET
    suspend fun downloadFile(
        @Url fileUrl: String
    ): ResponseBody
    /**
     * Downloads health and wellness articles.
     *
     * @param token The user's authorization token.
     * @return An [ArticleResponse] with the articles wrapped in Sandwich's [ApiResponse].
     */

    @GET("auth/articles")
    suspend fun getArticles(
        @Header("Authorization") token: String,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null
    ): ApiResponse<ArticleResponse>

    /**
     * Retrieves the full details for a single product.
     *
     * Called when a user navigates to the product's detail screen.
     *
     * @param token The user's authorization token.
     * @param slug Unique product identifier.
     * @return The full [ProductDetailResponse] wrapped in Sandwich's [ApiResponse].
     */
    @GET("auth/product/{slug}")
    suspend fun getProductDetail(
        @Header("Authorization") token: String,
        @Path("slug") slug: String
    ): ApiResponse<ProductDetailResponse>

    /**
     * Fetches a page of product previews.
     *
     * @param token The user's authorization token.
     * @param page Pagination page index.
     * @param pageSize Max count of items returned per server request.
     * @return A [ProductResponse] wrapped in Sandwich's [ApiResponse].
     */
    @GET("auth/products")
    suspend fun getProducts(
        @Header("Authorization") token: String,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null
    ): ApiResponse<ProductResponse>

    /**
     * Sends user-submitted feedback to the backend.
     *
     * @param token The user's authorization token.
     * @param request The feedback to submit.
     * @return Basic server verification wrapped in Sandwich's [ApiResponse].
     */
    @POST("auth/feedback")
    suspend fun submitFeedback(
        @Header("Authorization") token: String,
        @Body request: FeedbackRequest
    ): ApiResponse<FeedbackResponse>

    /**
     * Fetches the products available under a category slug.
     *
     * @param token The user's authorization token.
     * @param categorySlug The category's slug.
     * @return The [ProductByCategoryResponse] wrapped in Sandwich's [ApiResponse].
     */
    @GET("auth/category/{categoryslug}")
    suspend fun getProductsByCategory(
        @Header("Authorization") token: String,
        @Path("categoryslug") categorySlug: String
    ): ApiResponse<ProductByCategoryResponse>
}
