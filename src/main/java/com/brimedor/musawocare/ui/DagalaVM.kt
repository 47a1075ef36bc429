/*
 * Holds the app's screen state as StateFlows and drives repository calls, Firebase phone sign-in,
 * DataStore writes and one ExoPlayer for a streamed video. Most network actions launch a coroutine
 * in viewModelScope, mark their state Loading, and map the Sandwich ApiResponse's Success,
 * Failure.Error or Failure.Exception case onto a copy of that state. Sign-in runs sendOtp, then
 * either the Firebase callbacks or verifyOtp, then signInWithCredential, which gets an ID token
 * and calls tryLogin. A successful tryLogin persists the credentials, and the DataStore-backed
 * userLoggedInUiStateFlow feeds the result back into loggedInState through observeUserLogin. The
 * player and its disk cache are released in onCleared.
 */
package com.brimedor.musawocare.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.brimedor.musawocare.dataStore
import com.brimedor.musawocare.data.DagalaRepository
import com.brimedor.musawocare.data.models.Cart
import com.brimedor.musawocare.data.models.CartPostResult
import com.brimedor.musawocare.data.models.FeedbackRequest
import com.brimedor.musawocare.data.models.LocationInfo
import com.brimedor.musawocare.data.models.ProductDetailResponse
import com.brimedor.musawocare.data.models.UiProduct
import com.brimedor.musawocare.data.models.UserCreds
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.toE164
import com.brimedor.musawocare.ui.screens.articlescreen.ArticleUiState
import com.brimedor.musawocare.ui.screens.homescreen.HomeUiState
import com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen.OrderWithPrescriptionUiState
import com.brimedor.musawocare.ui.screens.searchscreen.SearchUiState
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.StatusCode
import com.skydoves.sandwich.message
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The Application is both handed to AndroidViewModel and kept as a field, so application and
 * getApplication() refer to the same object.
 */
class DagalaVM(
    private val application: Application,
    private val auth: FirebaseAuth,
    private val repo: DagalaRepository,
    private val networkObserver: NetworkObserver
) : AndroidViewModel(application) {

    /**
     * Screens read connectivity here rather than from networkObserver, so all collectors share one
     * upstream collection.
     */
    val isNetworkAvailable: StateFlow<Boolean> = networkObserver.isConnected
        .stateIn(
            scope = viewModelScope,
            // started: This specifies the strategy for when to start collecting from the upstream Flow.

            // WhileSubscribed: Starts the upstream Flow (from NetworkObserver) only when there is at least one active subscriber
            // and stops it 5 seconds after the last subscriber is gone.
            started = SharingStarted.WhileSubscribed(5000),

            // Until the first emission the network is treated as unavailable.
            initialValue = false
        )

    /**
     * Null means no location is known yet. In that case placeOrderWithPrescription sends 0.0 for
     * both coordinates and an empty address.
     */
    private val _locationState = MutableStateFlow<LocationInfo?>(null)
    val locationState = _locationState.asStateFlow()

    /**
     * Sets the coordinates from a GPS fix and then starts the reverse lookup that fills in the
     * place names.
     */
    fun updateGpsLocation(lat: Double, lon: Double) {
        // The whole value is replaced, so any earlier city and locality are dropped until
        // updateAddressFromCoords copies the looked-up names into this new value.
        _locationState.value = LocationInfo(latitude = lat, longitude = lon, city = "", locality = "")
        updateAddressFromCoords(lat, lon)
    }
    /**
     * Each cart edit assigns the Cart returned by that Cart method back to this flow. placeOrder
     * records its outcome in the cart's postResult.
     */
    val cartState = MutableStateFlow(Cart(emptyList()))
    /**
     * This initializer runs once, during construction, while _locationState is still null, so
     * address starts as an empty string. The latitude and longitude fields here stay 0.0, because
     * the order reads its coordinates from _locationState.
     */
    val orderWithPrescriptionUiState: MutableStateFlow<OrderWithPrescriptionUiState> =
        MutableStateFlow(
            OrderWithPrescriptionUiState(
                loadingState = LoadingState.Uninitialized,
                latitude = 0.0,
                longitude = 0.0,
                address = _locationState.value?.locality ?: "",
                imagePrescriptionsToUpload = ImagePrescriptionToUpload()
            )
        )

    /**
     * slug picks the cart line, and delta is passed unchanged to Cart.updateQuantity.
     */
    fun updateCartQuantity(slug: String, delta: Int) {
        // Correctly assigns the result back to the state flow
        cartState.value = cartState.value.updateQuantity(slug, delta)
    }

    /**
     * Drops the line keyed by slug through Cart.removeItem.
     */
    fun removeCartItem(slug:String){
        cartState.value = cartState.value.removeItem(slug)
    }

    /**
     * When a location already exists, only the locality changes, and the coordinates and city are
     * kept.
     */
    fun saveManualLocation(location: String) {
        // With no GPS fix yet the typed place starts the location state, with no coordinates.
        _locationState.update { currentState ->
            currentState?.copy(locality = location) ?: LocationInfo(0.0, 0.0, "", location)
        }
    }

    /**
     * The coordinates go to the repository as decimal strings, so 1.5 becomes "1.5". The state
     * changes through ?.copy, so if _locationState is null when the response arrives, it stays
     * null.
     */
    fun updateAddressFromCoords(lat: Double, lon: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            when (val resp = repo.reverseSearch(lat.toString(), lon.toString())) {
                is ApiResponse.Success -> {
                    // A successful response can still lack a city or locality. Each missing field
                    // falls back to the same placeholder text the failure branch uses.
                    _locationState.update { currentState ->
                        currentState?.copy(
                            city = resp.data.data?.city ?: "?City",
                            locality = resp.data.data?.locality ?: "Choose Delivery Location"
                        )
                    }
                }

                is ApiResponse.Failure.Error, is ApiResponse.Failure.Exception -> {
                    // Both failure kinds put the placeholders in place, so the UI prompts the user
                    // to choose a location either way.
                    _locationState.update { currentState ->
                        currentState?.copy(
                            city = "?City",
                            locality = "Choose Delivery Location"
                        )
                    }
                }
            }
        }

    }

    /**
     * Sends the current location and the chosen prescription image URIs as one order. The outcome
     * goes into orderWithPrescriptionUiState.
     */
    fun placeOrderWithPrescription(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is set inside the IO coroutine, so it is published a moment after the call
            // returns, not synchronously.
            orderWithPrescriptionUiState.update { currentState ->
                currentState.copy(loadingState = LoadingState.Loading)
            }
            // The coordinates and the place all come from _locationState.
            val resp = repo.orderWithPrescription(
                token = "Bearer $token",
                latitude = (_locationState.value?.latitude ?: 0.0).toString(),
                longitude = (_locationState.value?.longitude ?: 0.0).toString(),
                address = _locationState.value?.locality?:"",
                prescriptionUris = orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris,
                application = application
            )
            // An HTTP success only counts as a placed order when the body's status is "success".
            // Every other outcome becomes CompletedError, carrying a message.
            when (resp) {
                is ApiResponse.Success -> {
                    // A body with any other status, such as "error", is reported with the server's
                    // own error text.
                    if(resp.data.status=="success"){

                        // The server's saleID is shown as orderNumber until startNewOrder clears
                        // it to an empty string.
                        orderWithPrescriptionUiState.update { currentState ->
                            currentState.copy(loadingState = LoadingState.CompletedSuccess,
                                orderNumber = resp.data.saleID
                            )
                        }
                    }else{

                        orderWithPrescriptionUiState.update { currentState ->
                            currentState.copy(loadingState = LoadingState.CompletedError,error = resp.data.error)
                        }
                    }

                }

                is ApiResponse.Failure.Error -> {
                    orderWithPrescriptionUiState.update { currentState ->
                        currentState.copy(loadingState = LoadingState.CompletedError,error = resp.message())
                    }
                }

                is ApiResponse.Failure.Exception -> {
                    orderWithPrescriptionUiState.update { currentState ->
                        currentState.copy(loadingState = LoadingState.CompletedError,error = resp.message())
                    }
                }
            }
        }
    }

    /**
     * This state uses plain status strings, "loading", "success" and "error", rather than
     * LoadingState.
     */
    val detailScreenState = MutableStateFlow(ProductDetailResponse(status = "loading", error = ""))
    /**
     * Here the token is passed as given, whereas getHome, placeOrderWithPrescription, getArticles
     * and getProducts prefix it with "Bearer ".
     */
    fun getDetail(token: String, slug: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // copy keeps the previous data, so the earlier product's fields stay in state until
            // this call succeeds and replaces them.
            detailScreenState.update { it.copy(status = "loading") }
            when (val resp = repo.getDetail(token, slug)) {
                is ApiResponse.Success -> {
                    if (resp.data.status == "success") {
                        detailScreenState.update { it.copy(status = "success", data = resp.data.data, error = "") }
                    } else {
                        detailScreenState.update { it.copy(status = "error", error = resp.data.error) }
                    }
                }
                is ApiResponse.Failure.Error -> detailScreenState.update { it.copy(status = "error", error = resp.message()) }
                is ApiResponse.Failure.Exception -> detailScreenState.update { it.copy(status = "error", error = resp.message()) }
            }
        }
    }

    /**
     * These two flows are internal rather than private, so other classes in the module can write
     * them. Screens observe them through the read-only views below.
     */
    internal val _playerState = MutableStateFlow<ExoPlayer?>(null)
    val playerState: StateFlow<ExoPlayer?> = _playerState
    internal val _playbackError = MutableStateFlow("")
    val playbackError: StateFlow<String> = _playbackError
    /**
     * The cache is created lazily by the first initializePlayer call and then reused by every
     * later player. onCleared releases it.
     */
    private var videoCache: SimpleCache? = null
    // The system property dagala.videoUrl points runs and tests at another video.
    private var videoUrl = System.getProperty("dagala.videoUrl")
        ?: "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"


    /**
     * Returns at once while a player is held. releasePlayer sets it back to null, so a later call
     * builds a fresh player.
     */
    fun initializePlayer(context: Context) {
        if (_playerState.value != null) return

        // viewModelScope runs on the main thread, so the player is built there and uses that
        // thread's Looper for its callbacks.
        viewModelScope.launch {
            val player = ExoPlayer.Builder(context)
                .build().apply {
                    // This is the network source that the cache falls back to on a miss.
                    val dataSourceFactory = DefaultHttpDataSource.Factory()
                        .setUserAgent("ExoPlayer-Dagala")

                    // On-disk cache for the streamed video
                    val cache: Cache
                    // The database provider stores the cache's index of cached spans.
                    val databaseProvider = StandaloneDatabaseProvider(context)
                    // The cache folder lives under the app's cacheDir, which the system may clear
                    // when storage is low.
                    val cacheFile = File(context.cacheDir, "video_cache")

                    // SimpleCache locks its folder, and a second instance on the same folder in
                    // the same process throws, so one cache serves every player this ViewModel
                    // builds; onCleared releases it.
                    cache = videoCache ?: SimpleCache(
                        cacheFile,
                        LeastRecentlyUsedCacheEvictor(150 * 1024 * 1024), // 150MB Limit
                        databaseProvider
                    ).also { videoCache = it }
                    // This source reads a local file directly, without going through the cache.
                    val dataFileFactory = FileDataSource.Factory()

                    // Reads check the cache first. On a miss, bytes come from the network and are
                    // written back through CacheDataSink, so a replay can be served from disk.
                    val cacheDataSourceFactory = CacheDataSource.Factory().apply {
                        setCache(cache)
                        setUpstreamDataSourceFactory(dataSourceFactory) // Network on cache miss
                        setCacheWriteDataSinkFactory(CacheDataSink.Factory().setCache(cache)) // Save streams
                    }

                    // A local copy of the video is read from its file, else it is streamed
                    val finalDataSourceFactory =
                        if (_videoLocalUriData.value.fileUri.let { it != null && it.toString() != videoUrl }) {
                            // The tag lets this branch be filtered in logcat.
                            Log.d("ResumeVideo", "Updating data source factory to local URI")
                            dataFileFactory
                        } else {
                            cacheDataSourceFactory
                        }
                    // The MediaItem URI is videoUrl in both branches. Only the data source factory
                    // that reads it differs.
                    val mediaSource = DefaultMediaSourceFactory(finalDataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(videoUrl))
                    // With playWhenReady set before prepare, playback starts on its own as soon as
                    // enough data is buffered.
                    setMediaSource(mediaSource)
                    playWhenReady = true
                    // The listener receives this ViewModel, so it can write the internal state
                    // flows.
                    addListener(PlayerErrorListener(this@DagalaVM))
                    prepare()
                }

            // The player is published only after its setup, so collectors never receive one
            // without its media source and listener.
            _playerState.value = player
        }
    }

    /**
     * The initial value has no file and is Uninitialized, which makes initializePlayer take the
     * cache branch.
     */
    private val _videoLocalUriData = MutableStateFlow(value = LocalFileData(null, LoadingState.Uninitialized))
    val videoLocalUriData: StateFlow<LocalFileData> = _videoLocalUriData
    /**
     * The default limit of 10 and the empty filter apply unless the caller passes others.
     */
    val searchUiState =
        MutableStateFlow(SearchUiState(LoadingState.Uninitialized, "", emptyList()))
    /**
     * Holds the latest search so that a newer query can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Sets Loading synchronously, cancels the previous search, and starts a new one. A slow older
     * response therefore cannot overwrite newer results.
     */
    fun quickSearch(query: String, filter: String = "", limit: Int = 10) {
        searchUiState.update { currentState ->
            currentState.copy(loadingState = LoadingState.Loading)
        }

        // Cancel any previous search
        searchJob?.cancel()

        searchJob = viewModelScope.launch(Dispatchers.IO) {
            when (val resp = repo.quickSearch(query, filter, limit)) {
                is ApiResponse.Success -> {
                    // Success replaces filteredList. The error branches below keep the previous
                    // list and only set the error text.
                    searchUiState.update { currentState ->
                        currentState.copy(
                            loadingState = LoadingState.CompletedSuccess,
                            filteredList = resp.data.data
                        )
                    }

                }

                is ApiResponse.Failure.Error -> {
                    searchUiState.update { currentState ->
                        currentState.copy(
                            loadingState = LoadingState.CompletedError,
                            error = resp.message()
                        )
                    }
                }

                is ApiResponse.Failure.Exception -> {
                    searchUiState.update { currentState ->
                        currentState.copy(
                            loadingState = LoadingState.CompletedError,
                            error = resp.message()
                        )
                    }
                }
            }
        }
    }

    /**
     * The third argument starts as null, with no home data yet. getHome fills restHome rather than
     * this state's data.
     */
    val homeUiState =
        MutableStateFlow(HomeUiState(LoadingState.Uninitialized, "", null))
    /**
     * onCodeSent sets this ID, while sendOtp and onVerificationFailed clear it. verifyOtp refuses
     * to build a credential while it is null.
     */
    val verificationId = MutableStateFlow<String?>(null)
    private val phoneAuthScope = CoroutineScope(Dispatchers.Main)

    /**
     * The callbacks are declared without an initializer and assigned in init, so they exist before
     * any sendOtp call can pass them to Firebase.
     */
    private val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks

    /**
     * A null message becomes "Unknown Error". Any home data already in state is left untouched.
     */
    private fun handleFailure(errorMessage: String?) {
        homeUiState.update {
            it.copy(
                state = LoadingState.CompletedError,
                error = errorMessage ?: "Unknown Error",
            )
        }
    }

    /**
     * Holds the home payload as a JSON string. observeRestHomeChanges passes every new value to
     * RestHomeCollector.
     */
    var restHome = MutableStateFlow("")


    // currentVideoPosition automatically checks every 1000ms (1 second) and stops when the UI is no longer visible
    val currentVideoPosition: StateFlow<Long> = channelFlow {
        // The loop is cancelled at delay once the last subscriber has been gone for 5 seconds, and
        // it restarts when a screen subscribes again.
        while (true) {

            // The position is 0 whenever there is no player or the player has no media item. The
            // player is read on viewModelScope's main thread, the thread ExoPlayer expects.
            if(playerState.value?.currentMediaItem != null) trySend(
                playerState.value!!.currentPosition
            ) else trySend(0L)
            delay(1000)
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = 0L
    )

    fun savePlayerState() {
    }







    /**
     * Holds the sign-in flow's progress: a LoadingState status, a PhoneAuthStep, an error text
     * and, after tryLogin succeeds, the credentials.
     */
    val loggedInState = MutableStateFlow(LoggedInState(status = LoadingState.Uninitialized))
    /**
     * Collects the tokens for tryLogin. init and signInWithCredential fill the FCM token,
     * signInWithCredential fills the Firebase ID token, and tryLogin sends whatever the value
     * holds at that moment.
     */
    val tempUserCredsState = MutableStateFlow(UserCreds("", "", "", "", "", ""))

    /**
     * Reads the stored credentials from DataStore and parses them through UserCredsFlow. The flow
     * starts as Loading until the first read completes.
     */
    val userLoggedInUiStateFlow: StateFlow<UserCredsUiState> =
        UserCredsFlow(getApplication<Application>().dataStore.data)
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000),
                UserCredsUiState.Loading
            )


    /**
     * Kotlin runs property initializers and init in textual order, so every flow declared above
     * already exists here. articleUiState and productsState come later but are not touched in
     * init.
     */
    init {

        // Get the FCM token asynchronously
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The token arrives whenever the task completes, which can be after
                // signInWithCredential has already checked it.
                tempUserCredsState.update { prev ->
                    prev.copy(
                        firebaseMessagingToken = task.result
                    )
                }
            }
        }
        // With observeUserLogin and the collector below both subscribed for the ViewModel's
        // lifetime, WhileSubscribed keeps the DataStore read running as long as the ViewModel
        // lives.
        observeUserLogin()
        // Every emitted credentials state is also handed to UserLoginCollector.
        viewModelScope.launch { userLoggedInUiStateFlow.collect(UserLoginCollector(this@DagalaVM)) }
        // Firebase calls these as the phone verification proceeds.
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // The step becomes CompletedSuccess at once, before the asynchronous sign-in ends;
            // whether the login worked shows up later in status.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // Auto-verification or instant verification is complete (less common)
                signInWithCredential(credential)
                loggedInState.update { prev ->
                    prev.copy(
                        phoneAuthStep = PhoneAuthStep.CompletedSuccess()
                    )
                }
            }

            // Sets the error status and a failed step together, so the UI can leave the code-entry
            // prompt.
            override fun onVerificationFailed(e: FirebaseException) {
                // Handle verification failure (invalid number, network issue, etc.)
                loggedInState.update { prev ->
                    prev.copy(
                        status = LoadingState.CompletedError,
                        error = e.message ?: "Verification failed.",
                        phoneAuthStep = PhoneAuthStep.CompletedFailure()
                    )
                }

                verificationId.value = null // Clear the ID on failure
            }

            // Firebase sent an SMS code for the ID passed here.
            override fun onCodeSent(
                id: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // Code has been sent, move to UI prompt state
                verificationId.value = id
                // Status goes back to Uninitialized, so the code-entry form appears idle rather
                // than loading.
                loggedInState.update { prev ->
                    prev.copy(
                        status = LoadingState.Uninitialized,
                        phoneAuthStep = PhoneAuthStep.CodeSent()
                    )
                }

            }

            // verificationId is kept on timeout, so verifyOtp still works with a code the user
            // types.
            override fun onCodeAutoRetrievalTimeOut(id: String) {
                // Auto-retrieval timed out, but the verification ID is still valid.
                loggedInState.update { prev ->
                    prev.copy(phoneAuthStep = PhoneAuthStep.CompletedTimeout())
                    // User still needs to enter manually
                }
            }
        }
        // The collection starts here, so restHome values set later by getHome reach
        // RestHomeCollector.
        observeRestHomeChanges()
    }

    /**
     * Loads the home payload. On success it is stored twice, in memory and in DataStore. An
     * Unauthorized error also clears the saved credentials.
     */
    fun getHome(token: String) {
        viewModelScope.launch {

            homeUiState.update { it.copy(state = LoadingState.Loading) }


            when (val response = repo.getHome("Bearer $token")) {

                is ApiResponse.Success -> {

                    // A success status with null data is treated as a failure, just like a
                    // non-success status.
                    if (response.data.status == "success" && response.data.data != null) {

                        //UPDATE UI STATE
                        if (response.data.status == "success") {

                            // The same JSON string is written in memory and in DataStore, so it
                            // can still be restored from preferences after the process restarts.
                            updateRestHome(Gson().toJson(response.data.data))
                            updateRestHomePrefs(Gson().toJson(response.data.data))
                        } else {
                            homeUiState.update { it.copy(error = "Error ${response.data.error}") }
                        }


                        // Success is marked only after both writes are launched, though neither
                        // write has necessarily finished yet.
                        homeUiState.update { it.copy(state = LoadingState.CompletedSuccess) }

                    } else {
                        // Shows the server's error text, for example "Error " followed by the
                        // body's error field.
                        handleFailure("Error ${response.data.error}")
                    }
                }

                is ApiResponse.Failure.Error -> {
                    // Writing an empty string to "user_creds" makes userLoggedInUiStateFlow emit
                    // LoggedOut, because that flow parses empty as no credentials.
                    if (response.statusCode == StatusCode.Unauthorized) {
                        // Clear the stored credentials
                        directlySetUserCredsStringPrefs("")
                    }
                    // On Unauthorized, the failure is recorded after the credentials-clearing
                    // write has been launched.
                    handleFailure(response.message())
                }

                is ApiResponse.Failure.Exception -> {
                    // A thrown exception, such as no connectivity, ends up as the error text.
                    handleFailure(response.message())
                }
            }
        }
    }




    /**
     * Starts SMS verification for the number, and the result arrives later through callbacks.
     */
    fun sendOtp(phoneNumber: String, activity: Activity, resend: Boolean = false) {

        // The prompt shows Loading while the code is requested.
        loggedInState.update { old ->
            old.copy(
                status = LoadingState.Loading,
                phoneAuthStep = PhoneAuthStep.RequestingCode()
            )
        }
        // An old ID cleared here cannot be paired with a new code.
        verificationId.value = null // Clear previous ID

        // toE164 turns the typed number into international format. If it returns null, the !!
        // below throws before any request is made.
        val e164phoneNumber = phoneNumber.toE164(application)
        // The 60-second timeout bounds automatic code retrieval, after which
        // onCodeAutoRetrievalTimeOut runs.
        val options = PhoneAuthOptions.newBuilder(auth)
            .setActivity(activity) // Link to the current Activity lifecycle
            .setPhoneNumber(e164phoneNumber!!)
            .setTimeout(60L, TimeUnit.SECONDS) // 60 seconds timeout
            .setCallbacks(callbacks)          // Use the callbacks defined above
        // verifyPhoneNumber only starts the request, and each outcome reaches the callbacks
        // defined in init.
        PhoneAuthProvider.verifyPhoneNumber(options.build())
    }




    /**
     * Step 2: Verifies the user-entered OTP code.
     * @param otpCode The code entered by the user.
     */
    fun verifyOtp(otpCode: String) {
        // The ID is read once, so the null check and the credential use the same value.
        val currentVerificationId = verificationId.value

        // Without an ID from onCodeSent, no credential can be built, so the user is told to
        // resend.
        if (currentVerificationId == null) {
            loggedInState.update { old ->
                old.copy(
                    status = LoadingState.CompletedError,
                    error = "Verification ID missing. Please resend the code."
                )
            }
            // Nothing is sent to Firebase in this case.
            return
        }

        // The status stays Loading until signInWithCredential or tryLogin records an outcome.
        loggedInState.update { old -> old.copy(status = LoadingState.Loading) }

        // 1. Create a credential from the verification ID and the user's code.
        val credential = PhoneAuthProvider.getCredential(currentVerificationId, otpCode)

        // 2. Sign in with the credential.
        signInWithCredential(credential)
    }

    /**
     * Step 3: Signs in the user using the generated credential.
     */
    private fun signInWithCredential(credential: PhoneAuthCredential) {
        // The chain runs Firebase sign-in, then a forced ID-token refresh, then tryLogin. Each
        // failure along the way sets CompletedError with the Firebase message or "Sign in
        // failed.".
        auth.signInWithCredential(credential)


            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // getIdToken(true) forces a fresh token from Firebase instead of a cached one,
                    // so the backend receives a current token.
                    task.result?.user?.getIdToken(true)?.addOnSuccessListener { result ->
                        if (tempUserCredsState.value.firebaseMessagingToken.length == 0) {

                            // This refetch is not awaited. tryLogin below reads tempUserCredsState
                            // right away, so a token fetched here only helps later calls.
                            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // Get the Messaging Token
                                    tempUserCredsState.update { prev ->
                                        prev.copy(
                                            firebaseMessagingToken = task.result
                                        )
                                    }

                                }

                            }
                        }

                        // A null token leaves the previous firebaseIdToken in place.
                        result.token?.let { 
                            // The update finishes before tryLogin reads the state on the next
                            // line, so the new ID token is sent.
                            tempUserCredsState.update { prev ->
                            prev.copy(
                                firebaseIdToken = it
                            )
                        }
                        }
                        //send username, phone and firebaseIdToken
                        tryLogin(tempUserCredsState.value)


                    }?.addOnFailureListener { e ->
                        loggedInState.update { old ->
                            old.copy(status = LoadingState.CompletedError, error = e.message ?: "Sign in failed.")
                        }
                    }

                } else {

                    // Firebase rejected the credential, for example because the code was wrong.
                    loggedInState.update { old ->
                        old.copy(
                            status = LoadingState.CompletedError,
                            error = task.exception?.message ?: "Sign in failed."
                        )
                    }

                }
            }
    }

    /**
     * Keeps loggedInState in step with the stored credentials. Loading emissions are ignored.
     */
    private fun observeUserLogin() {
        viewModelScope.launch {
            userLoggedInUiStateFlow.collect { state ->
                if (state is UserCredsUiState.LoggedIn) {
                    // Only the status changes, so any error or step from the OTP flow is kept.
                    loggedInState.update { old -> old.copy(status = LoadingState.CompletedSuccess) }
                } else if (state is UserCredsUiState.LoggedOut) {
                    // A logout shows the sign-in form again instead of its finished state.
                    loggedInState.value = LoggedInState(status = LoadingState.Uninitialized)
                }
            }
        }
    }

    /**
     * Writes the raw string through UserCredsStringEdit, with no JSON encoding. getHome passes an
     * empty string to log the user out.
     */
    fun directlySetUserCredsStringPrefs(credsJson: String) {
        viewModelScope.launch {

            // DataStore's edit applies the change as one transaction, and the data flow re-emits
            // afterwards.
            getApplication<Application>().dataStore.edit { prefs ->
                UserCredsStringEdit(credsJson)(prefs)
            }
        }

    }





    /**
     * The value is set from a coroutine on the main thread, so collectors see it after the caller
     * returns.
     */
    fun updateRestHome(newVal: String) {
        viewModelScope.launch {
            restHome.value = newVal


        }

    }

    /**
     * Stores the home JSON through RestHomePrefsEdit.
     */
    fun updateRestHomePrefs(newVal: String) {
        viewModelScope.launch {
            getApplication<Application>().dataStore.edit { prefs ->
                RestHomePrefsEdit(newVal)(prefs)
            }
        }

    }
    /**
     * collect never returns on its own, so this coroutine runs until viewModelScope is cancelled.
     */
    private fun observeRestHomeChanges() {
        viewModelScope.launch {
            restHome.collect(RestHomeCollector(this@DagalaVM))
        }
    }
    /**
     * Writes the credentials through UserCredsJsonEdit on the IO dispatcher. The DataStore data
     * flow then re-emits into userLoggedInUiStateFlow.
     */
    fun setUserCreds(userCreds: UserCreds) {
        viewModelScope.launch(Dispatchers.IO) {
            getApplication<Application>().dataStore.edit { prefs ->
                UserCredsJsonEdit(userCreds)(prefs)
            }
        }
    }

    /**
     * Loading is set synchronously on the caller's thread, before the register request starts.
     */
    fun tryLogin(userCreds: UserCreds) {
        loggedInState.update { old ->
            old.copy(status = LoadingState.Loading)
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Sends the username, phone, password and both tokens to the backend's register call.
            val response = (repo.register(
                userCreds.username,
                userCreds.phoneNumber,
                userCreds.password,
                userCreds.firebaseIdToken,
                userCreds.firebaseMessagingToken
            ))



            // Both failure branches build their own error text, while a body-level failure uses
            // the server's error field.
            when (response) {


                is ApiResponse.Success -> {

                    // On success, the response's message field is taken as the webToken.
                    if (response.data.status == "success") {
                        // Keep the server message with the credentials in state and in the datastore

                        loggedInState.update { old ->
                            old.copy(
                                status = LoadingState.CompletedSuccess,

                                userCreds = userCreds.copy(webToken = response.data.message),
                            )
                        }
                        // The same copy is persisted, so the stored credentials hold the webToken.
                        setUserCreds(userCreds.copy(webToken = response.data.message))




                    } else {

                        // The HTTP call worked, but the body reported failure.
                        loggedInState.update { old ->
                            old.copy(
                                status = LoadingState.CompletedError,
                                error = response.data.error
                            )

                        }
                    }
                }

                is ApiResponse.Failure.Error -> {
                    // The status code and message are combined below, for example "network error:
                    // StatusCode " followed by the code and then the message.
                    val statusCode = response.statusCode
                    val errorMessage = response.message()


                    // The status code appears in the error text in its printed form.
                    loggedInState.update { old ->
                        old.copy(
                            status = LoadingState.CompletedError,
                            error = "network error: StatusCode $statusCode, errorMessage $errorMessage"


                        )
                    }

                }

                is ApiResponse.Failure.Exception -> {
                    // localizedMessage can be null, and the template then prints "Error: null".
                    val errorMessage = response.exception.localizedMessage
                    // Marks the login as failed with the exception's text.
                    loggedInState.update { old ->
                        old.copy(
                            status = LoadingState.CompletedError,
                            error = "Error: $errorMessage"


                        )
                    }



                }
            }


        }


    }


    /**
     * Frees the player's resources, and the null lets initializePlayer build a new one. The cache
     * stays open for that next player.
     */
    fun releasePlayer() {
        _playerState.value?.release()
        _playerState.value = null
    }

    /** This function generates a temporary local URI for the ActivityResultContract */
    fun getNewImageUri(): Uri {
        // Create file in app's cache dir
        val tempFile = File(application.cacheDir, "temp_photo_${System.currentTimeMillis()}.jpg")

        // Use FileProvider to generate the shareable content URI
        return FileProvider.getUriForFile(
            application,
            "${application.packageName}.fileprovider", // Must match Manifest
            tempFile
        )
    }

    /**
     * The token is passed as given. The outcome is only logged, and no state changes.
     */
    fun submitFeedback(token:String, itemId: String, feedbackType:String){
        viewModelScope.launch(Dispatchers.IO){
            when(val result = repo.submitFeedback(token,FeedbackRequest(feedbackType, itemId))){
                is ApiResponse.Success -> {
                    Log.i("dagala","dagala feedback sent")
                }
                is ApiResponse.Failure.Error -> {
                    // Logs the type of the failed feedback with the server's message.
                    Log.e("dagala","Feedback attempt failed feedbackType: $feedbackType, message: ${result.message()}")
                }
                is ApiResponse.Failure.Exception -> {
                }




            }
        }
    }

    /**
     * The outcome goes into cartState.postResult, while the cart's items stay as they are.
     */
    fun placeOrder(
        token: String,
        phone: String,
        placeName: String,
        latitude: Double?,
        longitude: Double?,
        cart: Cart
    ) {
        // The order is sent on the IO dispatcher, so the caller returns at once.
        viewModelScope.launch(Dispatchers.IO) {
            // Both failure kinds produce an "error" result with "failed. Try again later "
            // followed by the response message.
            when (val response = repo.submitOrder(token,phone, placeName, latitude, longitude, cart)) {
                is ApiResponse.Success -> {
                    // Holds the server's response body.
                    val successData = response.data
                    // saleId is turned into a string for the confirmation screen, and copy keeps
                    // the cart's items.
                    cartState.value = cartState.value.copy(
                        postResult = CartPostResult(
                            "success",
                            saleId = successData.saleId.toString()
                        )
                    )
                }

                is ApiResponse.Failure.Error, is ApiResponse.Failure.Exception -> cartState.value =
                    cartState.value.copy(
                        postResult = CartPostResult(
                            "error",
                            "failed. Try again later ${response.message()}"
                        )
                    )
            }
        }
    }

    /**
     * Called when the Thank you screen closes: the next order starts from an empty cart and a
     * fresh prescription form.
     */
    fun startNewOrder() {
        // Empties the cart through Cart.clear.
        cartState.value = cartState.value.clear()
        // Only the order fields are reset. The coordinates and address in this state are kept.
        orderWithPrescriptionUiState.update {
            it.copy(loadingState = LoadingState.Uninitialized, orderNumber = "", error = null,
                imagePrescriptionsToUpload = ImagePrescriptionToUpload())
        }
    }

    /**
     * Starts with no articles until getArticles succeeds.
     */
    val articleUiState = MutableStateFlow(ArticleUiState(LoadingState.Uninitialized, "", emptyList()))
    /**
     * Loads articles through the same Loading, then success or error pattern.
     */
    fun getArticles(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is set first, so the UI can show progress.
            articleUiState.update { it.copy(loadingState = LoadingState.Loading) }
            // The two null arguments are forwarded to the repository unchanged.
            when (val resp = repo.getArticles("Bearer $token", null, null)) {
                is ApiResponse.Success -> articleUiState.update {
                    // The article list is replaced with the server's list.
                    it.copy(loadingState = LoadingState.CompletedSuccess, articles = resp.data.articles)
                }
                is ApiResponse.Failure.Error -> articleUiState.update {
                    // On error, the previous articles are kept next to the message.
                    it.copy(loadingState = LoadingState.CompletedError, error = resp.message())
                }
                is ApiResponse.Failure.Exception -> articleUiState.update {
                    // A thrown exception is handled the same way as an error response.
                    it.copy(loadingState = LoadingState.CompletedError, error = resp.message())
                }
            }
        }
    }

    /**
     * Starts empty until getProducts succeeds.
     */
    val productsState = MutableStateFlow<List<UiProduct>>(emptyList())
    /**
     * There is no loading state here. A failed call leaves the previous list in place.
     */
    fun getProducts(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The token gets the "Bearer " prefix, as in getHome.
            val resp = repo.getProducts("Bearer $token", null, null)
            // Only a Success response replaces the list.
            if (resp is ApiResponse.Success) productsState.value = resp.data.data
        }
    }

    /**
     * Runs when the ViewModel is discarded.
     */
    override fun onCleared() {
        // The player is released first, so its data sources no longer use the cache when the cache
        // is released.
        releasePlayer()
        // Releasing the cache frees its folder lock.
        videoCache?.release()
    }
}
