/*
 * Renders the home screen from three view model flows: home data, login credentials and location.
 * The credentials flow can send the user to the login screen, and the location's locality is shown
 * in the app bar above a row of category shortcuts. The body shows a spinner while loading,
 * product sections once loading succeeds, and an error panel with a retry button in any other
 * state. productSection adds each non-empty product list to the outer lazy column as a titled
 * horizontal row; tapping a tile puts the product into the view model's detail state and then
 * navigates by slug.
 */
package com.brimedor.musawocare.ui.screens.homescreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brimedor.musawocare.R
import com.brimedor.musawocare.data.models.UiProduct
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.LoadingState
import com.brimedor.musawocare.ui.components.CategoryItem
import com.brimedor.musawocare.ui.components.CustomAppBar
import com.brimedor.musawocare.ui.components.OrderWithPrescriptionComponent
import com.brimedor.musawocare.ui.components.ProductTile
import com.brimedor.musawocare.ui.components.websiteCategoryItems

import kotlinx.coroutines.flow.update

/**
 * The navigation callbacks are passed in rather than a navigation controller, so the screen only
 * reports where to go. Category taps, app bar buttons, product taps and a logged-out state each
 * call one of them.
 */
@Composable
fun HomeScreen(
    viewModel: DagalaVM,
    onNavigateToSetLocation: () -> Unit,
    onNavigateToSearch: () -> Unit,
    onNavigateToCart: () -> Unit,
    onNavigateToDetail: (String) -> Unit,
    onNavigateToOrderWithPrescription: () -> Unit,
    onNavigateToHome: () -> Unit,
    onNavigateToCategoryItemLabs: () -> Unit,
    onNavigateToCategoryItemAskDoctor: () -> Unit,
    onNavigateToCategoryItemInsurance: () -> Unit,
    onNavigateToCategoryItemHomeCare: () -> Unit,
    onNavigateToCategoryItemCosmetics: () -> Unit,
    onNavigateToCategoryItemHerbal: () -> Unit,
    onNavigateToLogin: () -> Unit,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values stop updating in the background and resume on return.
    val home by viewModel.homeUiState.collectAsStateWithLifecycle()
    val userCredsState by viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
    val locationState by viewModel.locationState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the last error text for the error panel; it starts empty, so the second line of that
    // panel is blank until an error message arrives.
    var error by remember { mutableStateOf("") }


    // Keyed on the credentials state, so the effect runs again each time that state changes, and
    // navigates to login whenever it becomes LoggedOut.
    LaunchedEffect(userCredsState) {
        if (userCredsState is UserCredsUiState.LoggedOut) onNavigateToLogin()
    }
    Scaffold(
        topBar = {
            val categoryItems = remember {
                // remember has no keys, so this list and the callbacks it captures are built once
                // and reused on every recomposition of the top bar. The three fixed entries come
                // first, followed by whatever websiteCategoryItems returns for the four remaining
                // callbacks.
                listOf(
                    CategoryItem("Home", R.drawable.home_24, true, true, onClick = { onNavigateToHome() }),
                    CategoryItem("Labs", R.drawable.blood_sample, onClick = { onNavigateToCategoryItemLabs() }),
                    CategoryItem(
                        "Ask Doctor",
                        R.drawable.doctor,
                        onClick = { onNavigateToCategoryItemAskDoctor() }
                    ),
                ) + websiteCategoryItems(
                    onNavigateToCategoryItemInsurance, onNavigateToCategoryItemHomeCare,
                    onNavigateToCategoryItemCosmetics, onNavigateToCategoryItemHerbal
                )
            }
            CustomAppBar(
                onLocationClick = { onNavigateToSetLocation() },
                onSearchClick = onNavigateToSearch,
                onCartClick = onNavigateToCart,
                location = locationState?.locality ?: "?Location",
                categoryItems = categoryItems
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Loading is matched by type and Uninitialized by equality; both show the centered
            // spinner.
            when (home.state) {
                is LoadingState.Loading, LoadingState.Uninitialized -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                is LoadingState.CompletedSuccess -> {
                    // The data or its home payload may be null; then only the prescription entry
                    // is listed, with no product sections.
                    val response = home.data?.home
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        item {
                            OrderWithPrescriptionComponent(onClick = { onNavigateToOrderWithPrescription() })
                        }
                        // The sections always appear in this order: recommended, popular, latest.
                        // Each one is skipped by productSection when its list is empty.
                        response?.let { home ->
                            productSection(
                                "Recommended For You", home.recommendedProducts, viewModel,
                                onNavigateToDetail
                            )
                            productSection("Popular", home.popularProducts, viewModel, onNavigateToDetail)
                            productSection("Latest", home.latestProducts, viewModel, onNavigateToDetail)
                        }
                    }
                }

                else -> {
                    // The else branch covers CompletedError and any other state. Only
                    // CompletedError replaces the stored message; a null error becomes an empty
                    // string. Any other state keeps showing the previous message.
                    if (home.state is LoadingState.CompletedError) {
                        error = home.error ?: ""
                    }
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Something went wrong",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Button(
                            onClick = {
                                // Retry only when a logged-in user's token is available
                                (userCredsState as? UserCredsUiState.LoggedIn)?.let {
                                    // Reloads the home data with the logged-in user's web token;
                                    // when credentials are not LoggedIn, the tap does nothing.
                                    viewModel.getHome(it.creds.webToken)
                                }
                            },
                            content = { Text("Retry") }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Adds two items to the outer list, a bold title and a horizontal row of tiles, and adds nothing
 * at all for an empty list. For example, a list of five products gives one title item and one row
 * holding five tiles.
 */
fun LazyListScope.productSection(title: String, products: List<UiProduct>, viewModel: DagalaVM, onNavigateToDetail: (String) -> Unit) {
    if (products.isNotEmpty()) {
        item {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleLarge.copy(
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        // The whole row is a single item of the outer column, so it scrolls vertically as one
        // block while its tiles scroll sideways.
        item {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // On a tap, the detail state is updated before navigation, so it already holds the
                // tapped product when the detail route opens with that product's slug.
                items(products) { product ->
                    ProductTile(
                        product = product,
                        onClicked = {
                            viewModel.detailScreenState.update { it.copy(product = product) }
                            onNavigateToDetail(product.slug)
                        }
                    )
                }
            }
        }
    }
}
