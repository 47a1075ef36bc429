/*
 * Starts the app's only activity: it shows the splash screen, asks for location permission, feeds
 * the last known coordinates into a shared view model, and then hosts the Compose navigation
 * graph. One DagalaVM instance is passed to every screen, so login, cart and location state are
 * shared across routes. The UI first watches the login state: while it is Loading a centred
 * spinner is shown, and once it is LoggedIn or LoggedOut a NavHost starts at "home" or "register".
 * Screens never navigate by themselves; they get lambdas that call a single NavController with
 * string routes, and four category actions open web pages in a custom tab instead. In onCreate the
 * location client must be assigned before the permission check runs, because both branches of that
 * check can read it.
 */
package com.brimedor.musawocare

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brimedor.musawocare.data.DagalaRepository
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.DagalaVMFactory
import com.brimedor.musawocare.ui.NetworkObserver
import com.brimedor.musawocare.ui.screens.articlescreen.ArticleScreen
import com.brimedor.musawocare.ui.screens.cartscreen.CartScreen
import com.brimedor.musawocare.ui.screens.doctorsscreen.DoctorsScreen
import com.brimedor.musawocare.ui.screens.homescreen.HomeScreen
import com.brimedor.musawocare.ui.screens.labsscreen.LabsScreen
import com.brimedor.musawocare.ui.screens.location.LocationScreen
import com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen.OrderWithPrescriptionScreen
import com.brimedor.musawocare.ui.screens.productdetail.ProductDetailScreen
import com.brimedor.musawocare.ui.screens.productsScreen.ProductsScreen
import com.brimedor.musawocare.ui.screens.registerscreen.RegisterScreen
import com.brimedor.musawocare.ui.screens.searchscreen.SearchScreen
import com.brimedor.musawocare.ui.screens.thankyou.ThankYouScreen
import com.brimedor.musawocare.ui.screens.videoscreen.VideoScreen
import com.brimedor.musawocare.ui.theme.DagalaTheme
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

/**
 * The view model lives in the activity's ViewModelStore and survives configuration changes.
 * onCreate does not survive them, so the permission check and location lookup run again on every
 * recreation, for example on rotation.
 */
class MainActivity : ComponentActivity() {

    // ViewModel factory built from the application, FirebaseAuth, the repository and a network observer
    private val myVMFactory : DagalaVMFactory by lazy {
        // Runs on the first access to viewModel in each activity instance. After a configuration
        // change the store already holds a DagalaVM, so the provider returns that instance and
        // these newly built arguments are not passed to it.
        DagalaVMFactory(application,
            FirebaseAuth.getInstance(),
            DagalaRepository(application.dataStore),
            NetworkObserver(this))
    }

    /**
     * The factory lambda is only evaluated when viewModel is first read. That happens in
     * setContent or in the location success listener, never at construction.
     */
    private val viewModel : DagalaVM by viewModels{
        myVMFactory
    }

    // GPS Location setup
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity is started. Either grant is enough to proceed. A permission missing from the
     * result map reads as null, and null does not equal true, so it counts as denied.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true) {
            // Only reached after a grant, which meets the precondition of getLastKnownLocation.
            getLastKnownLocation()
        } else {
            // On denial the view model is not updated, so it keeps whatever location it already
            // held.
            println("Location permission denied by user.")
        }
    }

    /**
     * Only the fine permission is checked here. If only coarse access was granted earlier, the
     * dialog branch is taken again, and its callback then proceeds because coarse is granted.
     */
    private fun checkAndRequestLocation() {
        when {
            // If permission is already granted, get the location immediately
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED -> {
                getLastKnownLocation()
            }
            // Otherwise, launch the system permission dialog
            else -> {
                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }
    /**
     * Lint cannot see that callers check the permission, so it is suppressed. Callers must only
     * invoke this after fine or coarse access has been granted.
     */
    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation() {
        // lastLocation returns the cached fix without requesting a new one. It yields null when
        // the device has no recent fix.
        val locationResult: Task<android.location.Location> = fusedLocationClient.lastLocation
        // No failure listener is attached. A failed task, or a null location, leaves the view
        // model's coordinates unchanged.
        locationResult.addOnSuccessListener { location ->
            if (location != null) {
                // Send the coordinates to your ViewModel
                viewModel.updateGpsLocation(location.latitude, location.longitude)
            }
        }
    }

    /**
     * Order matters: splash, then super, then the location client, then the permission check, then
     * the UI. The check may call getLastKnownLocation synchronously, and that method reads
     * fusedLocationClient.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen library requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Must run before checkAndRequestLocation, because the lateinit field is read on the
        // granted path. Reading it unassigned would throw.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Lets the content draw behind the system bars, so screens must handle the insets
        // themselves.
        enableEdgeToEdge()
        // Runs on every onCreate, so the permission dialog can appear again after a recreation
        // until access is granted.
        checkAndRequestLocation()
        setContent {
            val isNetworkUp by viewModel.isNetworkAvailable.collectAsStateWithLifecycle()
            val context = LocalContext.current // For Custom Tabs

            // 1. Observe the login state from ViewModel
            val userStateFlow = viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
            // The same instance goes to every destination, so state set on one screen, such as the
            // cart or GPS coordinates, is visible on the others.
            val sharedDagalaVM = viewModel
            DagalaTheme {
                // 2. Determine the start destination safely
                // Until the login state loads, show a loading spinner
                when (userStateFlow.value) {
                    is UserCredsUiState.Loading -> {
                        Column(modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally){
                            CircularProgressIndicator()
                        }
                    }

                    is UserCredsUiState.LoggedIn, UserCredsUiState.LoggedOut -> {
                        // 3. Once we know the auth status, launch the NavHost
                        val startRoute = if (userStateFlow.value is UserCredsUiState.LoggedIn) "home" else "register"
                        // Remembered inside this branch, so it survives recompositions. If the
                        // state goes back to Loading, the controller and its whole back stack are
                        // dropped.
                        val navController = rememberNavController()
                        // The start destination follows the login state. For example, LoggedIn
                        // gives "home" as the first screen and LoggedOut gives "register".
                        NavHost(navController = navController,
                            startDestination = startRoute,
                        ) {
                            // Each plain navigate call pushes a new entry. For example,
                            // onNavigateToHome pushes a second "home" above this one. Each
                            // category web action appends a fixed path to Constants.baseUrl, such
                            // as "home-care", and opens the result in a custom tab without
                            // touching the back stack.
                            composable(route = "home") {
                                HomeScreen(viewModel = sharedDagalaVM,
                                    onNavigateToSetLocation = { navController.navigate("locationroute")},
                                    onNavigateToSearch =  {navController.navigate("search") },
                                    onNavigateToCart = {navController.navigate("cart")},
                                    onNavigateToDetail = {slug -> navController.navigate("productdetail/$slug") },
                                    onNavigateToOrderWithPrescription = {navController.navigate("orderwithprescription")},
                                    onNavigateToHome = {navController.navigate("home")},
                                    onNavigateToCategoryItemLabs = {navController.navigate("lab")},
                                    onNavigateToCategoryItemAskDoctor = {navController.navigate("doctors")},
                                    onNavigateToCategoryItemInsurance = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "insurance-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHomeCare = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "home-care"
                                        )
                                    },
                                    onNavigateToCategoryItemCosmetics = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "cosmetics-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHerbal = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "herbal-care"
                                        )
                                    },
                                    onNavigateToLogin = {navController.navigate("register")}
                                )
                            }

                            // Up pops this entry and returns to the screen below it.
                            composable(route = "video") {
                                VideoScreen(viewModel = sharedDagalaVM,
                                    application = application,
                                    onNavigateUp = {navController.navigateUp()})
                            }

                            // After a successful login the new login state starts the NavHost
                            // over at "home", so this screen does not stay below it.
                            composable(route = "register") {
                                // The screen gets both the two lambdas and the controller itself,
                                // so it can also navigate through routes that are not wired here.
                                // Home is opened with launchSingleTop, so a repeated call while
                                // "home" is on top adds nothing.
                                RegisterScreen(onNavigateUp = {
                                    navController.navigateUp()},
                                    onNavigateToHome = {
                                        navController.navigate("home") { launchSingleTop = true } },
                                    navController = navController, viewModel = sharedDagalaVM)
                            }

                            // Callers insert the slug into the route without encoding it. A slug
                            // containing "/" does not match this one-segment pattern, so navigate
                            // finds no destination. When the route does match, the argument is a
                            // non-null string, and the screen code asserts that with !!.
                            composable(
                                "productdetail/{slug}",
                                arguments = listOf(navArgument("slug") { type = NavType.StringType })
                            ) { backStackEntry ->
                                val slug = backStackEntry.arguments?.getString("slug")

                                // 4. Pass the slug along with the back and cart actions
                                ProductDetailScreen(viewModel = sharedDagalaVM,
                                    application = application,
                                    slug = slug!!,
                                    onNavigateUp = { navController.navigateUp() },
                                    onNavigateToCart = { navController.navigate("cart") }
                                )
                            }

                            // Here "thankyou" is opened with launchSingleTop, as from the cart. A
                            // repeated tap while it is already on top does not stack a second
                            // copy.
                            composable(route = "orderwithprescription") {
                                // No popUpTo is used here. From "thankyou", navigating up returns
                                // to this screen, unlike the cart flow.
                                OrderWithPrescriptionScreen(viewModel = sharedDagalaVM, application = application,onNavigateUp = {navController.navigateUp()},
                                    onNavigateToThankYou = {navController.navigate("thankyou"){launchSingleTop = true}})
                            }

                            // "thankyou" replaces the placed order's cart, so back does not return
                            // to it and a second call stacks no second copy.
                            composable(route = "cart") {
                                // Worked example: the stack home, cart becomes home, thankyou
                                // after an order. "cart" is removed, and back from the thank-you
                                // screen goes straight to home.
                                CartScreen(viewModel = sharedDagalaVM,
                                    application = application,
                                    onNavigateUp = {navController.navigateUp()},
                                    onNavigateToThankYou = {navController.navigate("thankyou") {
                                        // popUpTo removes "cart" and everything above it before
                                        // "thankyou" is pushed. launchSingleTop then stops a
                                        // duplicate if "thankyou" is already on top.
                                        popUpTo("cart") { inclusive = true }; launchSingleTop = true }
                                    }
                                )
                            }

                            // Up pops this entry. Apart from the shared view model and the
                            // application, the screen gets no other navigation action.
                            composable(route = "article") {
                                ArticleScreen(viewModel = sharedDagalaVM, application = application,
                                    onNavigateUp = {navController.navigateUp()})
                            }

                            // A result opens the same "productdetail/{slug}" destination as the
                            // product lists. The search screen stays below it, so back returns to
                            // the results.
                            composable(route = "search") {
                                SearchScreen(viewModel = sharedDagalaVM, application = application, onNavigateUp = {navController.navigateUp()},
                                    onSearchItemClick = {searchResultItem ->
                                        navController.navigate("productdetail/${searchResultItem.slug}")

                                    }
                                )
                            }

                            // Uses the same set of action lambdas as "home", one for one. A route
                            // or URL changed in one list has to be changed in every list that
                            // repeats it.
                            composable(route = "products") {
                                ProductsScreen(viewModel = sharedDagalaVM,
                                    onNavigateToSetLocation = { navController.navigate("locationroute")},
                                    onNavigateToSearch =  {navController.navigate("search") },
                                    onNavigateToCart = {navController.navigate("cart")},
                                    onNavigateToDetail = {slug -> navController.navigate("productdetail/$slug") },
                                    onNavigateToOrderWithPrescription = {navController.navigate("orderwithprescription")},
                                    onNavigateToHome = {navController.navigate("home")},
                                    onNavigateToCategoryItemLabs = {navController.navigate("lab")},
                                    onNavigateToCategoryItemAskDoctor = {navController.navigate("doctors")},
                                    onNavigateToCategoryItemInsurance = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "insurance-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHomeCare = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "home-care"
                                        )
                                    },
                                    onNavigateToCategoryItemCosmetics = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "cosmetics-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHerbal = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "herbal-care"
                                        )
                                    },
                                    onNavigateToLogin = {navController.navigate("register")})
                            }

                            // This screen takes the view model as vm. Its labs action navigates to
                            // "lab" again, which pushes a second copy above this one.
                            composable(route = "lab") {
                                LabsScreen(vm = sharedDagalaVM,
                                    onNavigateToSetLocation = { navController.navigate("locationroute")},
                                    onNavigateToSearch =  {navController.navigate("search") },
                                    onNavigateToCart = {navController.navigate("cart")},
                                    onNavigateToDetail = {slug -> navController.navigate("productdetail/$slug") },
                                    onNavigateToOrderWithPrescription = {navController.navigate("orderwithprescription")},
                                    onNavigateToHome = {navController.navigate("home")},
                                    onNavigateToCategoryItemLabs = {navController.navigate("lab")},
                                    onNavigateToCategoryItemAskDoctor = {navController.navigate("doctors")},
                                    onNavigateToCategoryItemInsurance = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "insurance-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHomeCare = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "home-care"
                                        )
                                    },
                                    onNavigateToCategoryItemCosmetics = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "cosmetics-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHerbal = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "herbal-care"
                                        )
                                    },
                                    onNavigateToLogin = {navController.navigate("register")})
                            }

                            // The same actions as "home" are wired here. The ask-doctor action
                            // pushes another "doctors" entry on top of this one.
                            composable(route = "doctors") {
                                DoctorsScreen(viewModel = sharedDagalaVM,
                                    onNavigateToSetLocation = { navController.navigate("locationroute")},
                                    onNavigateToSearch =  {navController.navigate("search") },
                                    onNavigateToCart = {navController.navigate("cart")},
                                    onNavigateToDetail = {slug -> navController.navigate("productdetail/$slug") },
                                    onNavigateToOrderWithPrescription = {navController.navigate("orderwithprescription")},
                                    onNavigateToHome = {navController.navigate("home")},
                                    onNavigateToCategoryItemLabs = {navController.navigate("lab")},
                                    onNavigateToCategoryItemAskDoctor = {navController.navigate("doctors")},
                                    onNavigateToCategoryItemInsurance = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "insurance-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHomeCare = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "home-care"
                                        )
                                    },
                                    onNavigateToCategoryItemCosmetics = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "cosmetics-care"
                                        )
                                    },
                                    onNavigateToCategoryItemHerbal = {
                                        launchCustomChromeTab(
                                            context,
                                            Constants.baseUrl + "herbal-care"
                                        )
                                    },
                                    onNavigateToLogin = {navController.navigate("register")})
                            }

                            // launchSingleTop only compares against the top entry. From home,
                            // thankyou, this pushes a new "home", giving home, thankyou, home,
                            // rather than returning to the first copy.
                            composable(route = "thankyou") {
                                ThankYouScreen(viewModel = sharedDagalaVM,
                                    onNavigateUp = {navController.navigateUp()},
                                    onNavigateToHome = {navController.navigate("home"){launchSingleTop = true}}
                                )
                            }

                            // Confirming does not pop this screen. home, locationroute becomes
                            // home, locationroute, home, so back from the new home returns here.
                            composable(route = "locationroute") {
                                LocationScreen(viewModel = sharedDagalaVM,
                                application = application,
                                onNavigateUp = {navController.navigateUp()},
                                onConfirmLocationClick = {navController.navigate("home"){launchSingleTop = true}}
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
