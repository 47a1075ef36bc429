/*
 * Shows a home-style screen of product rows. The rows come from the view model's home state, under
 * a top bar with location, search, cart and a category strip. A login-status effect sends the user
 * to login when the status becomes LoggedOut. While the home state is Loading or Uninitialized, a
 * centred spinner is shown. On CompletedSuccess, up to three titled horizontal rows appear, and a
 * tap on a product stores it in the detail state before navigating with its slug.
 */
package com.brimedor.musawocare.ui.screens.doctorsscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.R
import com.brimedor.musawocare.data.models.MobileUserData
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.LoadingState
import com.brimedor.musawocare.ui.components.CategoryItem
import com.brimedor.musawocare.ui.components.CustomAppBar
import com.brimedor.musawocare.ui.components.ProductTile
import com.brimedor.musawocare.ui.components.websiteCategoryItems
import kotlinx.coroutines.flow.update

/**
 * The screen holds no navigation controller: every destination is a callback from the caller, and
 * product detail also gets the product's slug.
 */
@Composable
fun DoctorsScreen(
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
    // This flow uses the lifecycle-aware collector, which pauses collection while the lifecycle is
    // below STARTED. The flows below use plain collectAsState, which collects for as long as this
    // composable is in composition.
    val locationState = viewModel.locationState.collectAsStateWithLifecycle()
    val videoUri = viewModel.videoLocalUriData.collectAsState()
    val playerState = viewModel.playerState.collectAsState()

    val context = LocalContext.current

    // Read once per recomposition. When the home state has no data, homeServiceData below is null
    // and the success branch builds an empty list.
    val homeData = viewModel.homeUiState.collectAsState().value.data

    val homeServiceData: MobileUserData? = homeData?.service

    // The same flow is held here as State so that the content lambda reads its value on its own
    // and recomposes the loading switch when the state changes.
    val homeUiState = viewModel.homeUiState.collectAsState()

    // navigate to the login screen once the user is logged out
    val userLoggedInStatus = viewModel.userLoggedInUiStateFlow.collectAsState()
    // The effect restarts only when the status value changes, so while the status stays LoggedOut,
    // login is requested once per change rather than on every recomposition.
    LaunchedEffect(userLoggedInStatus.value) {
        if (userLoggedInStatus.value is UserCredsUiState.LoggedOut) onNavigateToLogin()
    }

    // If there is no location, or it has no locality, the bar shows the literal "?Location".
    Scaffold(topBar = {
        val selectedLocation = locationState.value?.locality ?: "?Location"

        CustomAppBar(
            onLocationClick = {
                onNavigateToSetLocation()
            },
            onSearchClick = onNavigateToSearch,
            onCartClick = onNavigateToCart,
            location = selectedLocation,
            categoryItems = remember {
                // remember has no keys, so this list and its click lambdas are built on the first
                // composition and reused afterwards. Callbacks passed in on later recompositions
                // are not picked up by these items. The three fixed items, with Home marked
                // selected, come before the ones from websiteCategoryItems.
                listOf(
                    CategoryItem(
                        title = "Home",
                        icon = R.drawable.home_24,
                        isSelected = true,
                        onClick = { onNavigateToHome() }
                    ),
                    CategoryItem(
                        title = "Labs",
                        icon = R.drawable.blood_sample,
                        onClick = { onNavigateToCategoryItemLabs() }
                    ),
                    CategoryItem(
                        title = "Ask Doctor",
                        icon = R.drawable.doctor,
                        cornerRadius = true,
                        onClick = { onNavigateToCategoryItemAskDoctor() }
                    )
                ) + websiteCategoryItems(
                    onNavigateToCategoryItemInsurance, onNavigateToCategoryItemHomeCare,
                    onNavigateToCategoryItemCosmetics, onNavigateToCategoryItemHerbal
                )
            }
        )
    }, content = { innerPadding ->

        val loadingIndication = homeUiState.value

        when (loadingIndication.state) {

            is LoadingState.Loading,
            LoadingState.Uninitialized -> {
                // Loading is matched by type and Uninitialized by equality. Both show only the
                // spinner, centred in the area left after the scaffold padding.
                Column(
                    modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            }

            is LoadingState.CompletedSuccess -> {
                // Only this state shows products. Any other LoadingState falls to the empty else
                // branch and leaves the content area blank.
                LazyColumn(
                    modifier = Modifier.padding(innerPadding)
                ) {

                    // With no service data the column gets no items, so a successful load with
                    // nothing in it shows an empty screen.
                    if (homeServiceData != null) {

                        val recommendedProducts = homeServiceData.recommendedProducts
                        // A null list and an empty list are handled alike: neither the heading nor
                        // the row is added, so no heading appears without products.
                        if (recommendedProducts != null && recommendedProducts.isNotEmpty()) {

                            // The heading is its own lazy item, so it scrolls vertically together
                            // with the row beneath it.
                            item {
                                Text(
                                    text = "Recommended For You",
                                    style = MaterialTheme.typography.headlineSmall,
                                    modifier = Modifier.padding(9.dp)
                                )
                            }

                            item {
                                // The whole horizontal row is a single vertical item. It scrolls
                                // sideways on its own, and its tiles are laid out lazily inside
                                // it.
                                LazyRow {
                                    // No key is given, so tiles are identified by position within
                                    // the list.
                                    items(recommendedProducts) { recommendedProduct ->
                                        ProductTile(
                                            product = recommendedProduct,
                                            onClicked = {
                                                //attach data to state
                                                viewModel.detailScreenState.update {
                                                    // update applies this change atomically to the state
                                                    // flow, and copy replaces only the product while
                                                    // keeping the other fields. This runs before
                                                    // onNavigateToDetail, so the detail screen finds the
                                                    // product already set when it opens.
                                                    it.copy(
                                                        product = recommendedProduct
                                                    )
                                                }
                                                onNavigateToDetail(recommendedProduct.slug)
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        // Same rule as the recommended row: the section is left out when the list
                        // is null or empty.
                        val popularProducts = homeServiceData.popularProducts
                        if (popularProducts != null && popularProducts.isNotEmpty()) {

                            item {
                                Text(
                                    text = "Popular Products",
                                    style = MaterialTheme.typography.headlineSmall,
                                    modifier = Modifier.padding(9.dp)
                                )
                            }
                            item {
                                LazyRow {
                                    // Each tile captures its own product, so a tap stores and
                                    // navigates with that product and its slug.
                                    items(popularProducts) { popularProduct ->
                                        ProductTile(
                                            product = popularProduct,
                                            onClicked = {
                                                //attach data to state
                                                viewModel.detailScreenState.update {
                                                    // As above, the popular product is written into the
                                                    // detail state before navigation starts.
                                                    it.copy(
                                                        product = popularProduct
                                                    )
                                                }
                                                onNavigateToDetail(popularProduct.slug)
                                            }
                                        )
                                    }
                                }
                            }
                        }

                        // The newest section is appended last and follows the same null-or-empty
                        // skip.
                        val latestProducts = homeServiceData.latestProducts
                        if (latestProducts != null && latestProducts.isNotEmpty()) {

                            item {
                                Text(
                                    text = "Newest Products",
                                    style = MaterialTheme.typography.headlineSmall,
                                    modifier = Modifier.padding(9.dp)
                                )
                            }
                            item {
                                LazyRow {
                                    // The order of the three sections is fixed by the order of
                                    // these blocks: recommended, popular, then newest.
                                    items(latestProducts) { latestProduct ->
                                        ProductTile(
                                            product = latestProduct,
                                            onClicked = {
                                                //attach data to state
                                                viewModel.detailScreenState.update {
                                                    // The tapped product is set on the detail state
                                                    // before the slug is passed on, keeping the same
                                                    // order as the two rows above.
                                                    it.copy(
                                                        product = latestProduct
                                                    )
                                                }
                                                onNavigateToDetail(latestProduct.slug)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }
    )
}
