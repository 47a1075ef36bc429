/*
 * Renders the products screen: an app bar with the current locality and category shortcuts, above
 * a scrolling list of products. The view model's login state drives loading. When logged in,
 * products are fetched with the user's web token. When logged out, the screen navigates to login.
 * Tapping a product stores it in the view model's shared detail state and then navigates to the
 * detail route with its slug.
 */
package com.brimedor.musawocare.ui.screens.productsScreen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.R
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.components.CategoryItem
import com.brimedor.musawocare.ui.components.CustomAppBar
import com.brimedor.musawocare.ui.components.ProductTile
import com.brimedor.musawocare.ui.components.websiteCategoryItems
import kotlinx.coroutines.flow.update

@Composable
fun ProductsScreen(
    viewModel: DagalaVM,
    onNavigateToSetLocation: ()-> Unit,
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

){
    // The locality may be null, either because no location is known yet or the location has no
    // locality, and then the bar shows the literal fallback text.
    val locationState = viewModel.locationState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            val location = locationState.value?.locality ?: "?Location"
            val items = remember {
                // `remember` has no keys, so this list and the navigation callbacks it captures
                // are built on first composition and reused on later recompositions.
                listOf(
                    CategoryItem("Medicines", R.drawable.medicines, onClick = { onNavigateToHome() }),
                    CategoryItem("Labs", R.drawable.blood_sample, onClick = { onNavigateToCategoryItemLabs() }),
                    CategoryItem("Ask Doctor", R.drawable.doctor, onClick = { onNavigateToCategoryItemAskDoctor() }),
                ) + websiteCategoryItems(
                    onNavigateToCategoryItemInsurance, onNavigateToCategoryItemHomeCare,
                    onNavigateToCategoryItemCosmetics, onNavigateToCategoryItemHerbal
                )
            }
            CustomAppBar(
                onLocationClick = { onNavigateToSetLocation() },
                onSearchClick = onNavigateToSearch,
                onCartClick = onNavigateToCart,
                location = location,
                categoryItems = items
            )
        },
        content = { contentPadding ->
            val userCredsState by viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
            val products by viewModel.productsState.collectAsStateWithLifecycle()
            LaunchedEffect(userCredsState) {
                // The delegated state is copied into a local so the `is` checks can smart-cast it.
                // The effect restarts on each login-state change, and any state other than
                // LoggedIn or LoggedOut does nothing.
                when (val creds = userCredsState) {
                    is UserCredsUiState.LoggedIn -> viewModel.getProducts(creds.creds.webToken)
                    is UserCredsUiState.LoggedOut -> onNavigateToLogin()
                    else -> {}
                }
            }
            LazyColumn(modifier = Modifier.padding(contentPadding)) {
                // The detail state is updated before navigating, so the product is already in
                // shared state when the detail screen composes.
                items(products) { product ->
                    ProductTile(product, onClicked = {
                        viewModel.detailScreenState.update { it.copy(product = product) }
                        onNavigateToDetail(product.slug)
                    })
                }
            }
        }

    )
}
