/*
 * Renders the Labs screen from state held in DagalaVM. It collects several view-model flows into
 * Compose state: the location feeds the app bar, the login state can redirect to login, and
 * homeUiState decides the body. While loading or uninitialized, a spinner fills the content area.
 * On success, up to three horizontally scrolling product sections are built from
 * homeUiState.data.labtest, and any other state draws nothing. Tapping a product first stores it
 * in vm.detailScreenState and then navigates with its slug, so the detail screen finds the product
 * already set.
 */
package com.brimedor.musawocare.ui.screens.labsscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.R
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.LoadingState
import com.brimedor.musawocare.ui.components.CategoryItem
import com.brimedor.musawocare.ui.components.CustomAppBar
import com.brimedor.musawocare.ui.components.ProductTile
import com.brimedor.musawocare.ui.components.websiteCategoryItems
import kotlinx.coroutines.flow.update

/**
 * Holds no state of its own beyond what it reads from vm. Every navigation is handed back to the
 * caller through the callback parameters, and only onNavigateToDetail carries a value, the tapped
 * product's slug.
 */
@Composable
fun LabsScreen(
    vm: DagalaVM,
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
    onNavigateToLogin: () -> Unit
    ) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. The flows
    // collected with collectAsState below are read for as long as the composable stays in
    // composition.
    val locationInfo by vm.locationState.collectAsStateWithLifecycle()
    val videoData by vm.videoLocalUriData.collectAsState()
    val videoPlayer = vm.playerState.collectAsState()
    val context = LocalContext.current
    // Both the branch chosen in the Scaffold body and the lab data come from this one value, so a
    // new emission can switch branch and content together.
    val homeUiState by vm.homeUiState.collectAsState()
    val dataToShow = homeUiState.data
    // labTest is null whenever homeUiState has no data yet. In that case the success branch below
    // renders an empty list.
    val labTest= dataToShow?.labtest
    val userLoggedInState by vm.userLoggedInUiStateFlow.collectAsState()
    // Keyed on the login state, so the screen leaves for login once each time the user is logged
    // out, not on every recomposition.
    LaunchedEffect(userLoggedInState) {
        // Only the LoggedOut case acts here; any other login state leaves the screen in place.
        if(userLoggedInState is UserCredsUiState.LoggedOut) onNavigateToLogin()
    }
    // When locality is null, for example before a location is known, the app bar shows "?Location"
    // instead.
    Scaffold (topBar = {
        val nowInLocation = locationInfo?.locality ?: "?Location"
        val categoryItemList=remember {
            // The list is remembered with no keys, so it is built once when the screen enters
            // composition and reused on recomposition, along with the callbacks its onClick
            // lambdas captured then. The three fixed entries come first, with Home flagged isHome
            // and Labs flagged isSelected, and the entries from websiteCategoryItems are appended
            // after them.
            listOf(CategoryItem(title = "Home", icon = R.drawable.home_24, isHome = true,onClick = {onNavigateToHome()}),
                CategoryItem(title = "Labs", icon = R.drawable.blood_sample, isSelected = true,onClick ={onNavigateToCategoryItemLabs()} ),
                CategoryItem(title = "Ask Doctor", icon = R.drawable.doctor,onClick = {onNavigateToCategoryItemAskDoctor()} ),
            ) + websiteCategoryItems(
                    onNavigateToCategoryItemInsurance, onNavigateToCategoryItemHomeCare,
                    onNavigateToCategoryItemCosmetics, onNavigateToCategoryItemHerbal
                )
        }
        CustomAppBar({onNavigateToSetLocation()},onNavigateToSearch,onNavigateToCart, nowInLocation,categoryItemList)
    }){innerPadding->
        when(homeUiState.state){
            is LoadingState.Loading, LoadingState.Uninitialized->{
                // Loading is matched by type and Uninitialized by equality, and both show the same
                // indicator centred in the padded area.
                Column(modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),verticalArrangement = Arrangement.Center,horizontalAlignment = Alignment.CenterHorizontally) {
                    // The indicator is given no progress value, so it keeps spinning until the
                    // state changes.
                    CircularProgressIndicator()
                }
            }
            is LoadingState.CompletedSuccess->{
                // innerPadding keeps the list clear of the app bar set in topBar. Sections are
                // always added in the order recommended, popular, latest, so with only popular and
                // latest present the list has four items: two headings and two rows.
                LazyColumn(modifier = Modifier.padding(innerPadding)) {

                    // A section is skipped when labTest is null, its list is null, or its list is
                    // empty. This means a heading never appears without products under it.
                    labTest?.let {
                        labTest.recommendedProducts?.let { recommendedproduct->
                            if(recommendedproduct.isNotEmpty()) {
                                // The heading and the row are separate LazyColumn items, so each
                                // scrolls into and out of view on its own.
                                item {
                                    Text(text = "Recommended Tests", fontWeight = FontWeight.Bold)
                                }
                                item {
                                    // Each section gets its own horizontally scrolling row nested
                                    // inside the vertical list.
                                    LazyRow() {
                                        // Tiles are produced by position with no item keys, so a
                                        // list of size 5 yields indices 0 to 4, each read straight
                                        // from recommendedproduct.
                                        items(recommendedproduct.size) { index ->
                                            val product = recommendedproduct[index]
                                            // The click writes the product into
                                            // vm.detailScreenState first and only then calls
                                            // onNavigateToDetail, so the detail state is already
                                            // set when the navigation callback runs.
                                            ProductTile(
                                                product,
                                                onClicked = {
                                                    vm.detailScreenState.update {
                                                        // update applies this copy atomically to the
                                                        // MutableStateFlow's current value, replacing only
                                                        // product and keeping the other fields of the detail
                                                        // state.
                                                        it.copy(product = product)
                                                    }
                                                    onNavigateToDetail(product.slug)
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // This follows the same pattern as the recommended section: a heading plus
                        // a row, shown only when popularProducts is non-null and non-empty.
                        labTest.popularProducts?.let {popularproduct->
                            if(popularproduct.isNotEmpty()) {
                                // Heading for the second section; it is emitted only together with
                                // the row item below it.
                                item {
                                    Text(text = "Popular Tests", fontWeight = FontWeight.Bold)
                                }
                                item {
                                    LazyRow() {
                                        // Uses the same position-based indexing as the recommended
                                        // row, over popularproduct.
                                        items(popularproduct.size) { index ->
                                            val product = popularproduct[index]
                                            ProductTile(
                                                product,
                                                onClicked = {
                                                    vm.detailScreenState.update {
                                                        // Uses the same write-then-navigate order as the
                                                        // recommended tiles.
                                                        it.copy(product = product)
                                                    }
                                                    onNavigateToDetail(product.slug)
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // This also follows the same pattern, applied to latestProducts.
                        labTest.latestProducts?.let { latestproduct->
                            if(latestproduct.isNotEmpty()) {
                                item {
                                    // Heading for the last section in the list.
                                    Text(text = "Latest Tests", fontWeight = FontWeight.Bold)
                                }
                                item {
                                    LazyRow() {
                                        items(latestproduct.size) { index ->
                                            val product = latestproduct[index]
                                            // Clicking a latest test follows the same path: store
                                            // the product in detailScreenState, then navigate by
                                            // slug.
                                            ProductTile(
                                                product,
                                                onClicked = {
                                                    vm.detailScreenState.update {
                                                        it.copy(product = product)
                                                    }
                                                    onNavigateToDetail(product.slug)
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else->{

            }
        }
    }
}
