/*
 * Shows one product, found by its slug, with an image or video header, price and stock, a quantity
 * picker, an add-to-cart button and a rich-text description. ProductDetailScreen asks the view
 * model for the detail when it opens and then draws whatever detailScreenState holds, offering a
 * retry in a snackbar when the status is "error". When the product has several images,
 * AnimatedImageCarousel pages through them, auto-advancing unless the user is dragging.
 * carouselTransition scales and fades the neighbouring pages, and DotIndicator marks the current
 * page. The pager's state is shared by the carousel, its transition modifier and its dots.
 */
package com.brimedor.musawocare.ui.screens.productdetail

import android.app.Application
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.brimedor.musawocare.Constants
import com.brimedor.musawocare.R
import com.brimedor.musawocare.data.models.CartItem
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.formatCurrencyNoDecimals
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.quill2annotatedstring.QuillDeltaParser
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The screen reads its product only from viewModel.detailScreenState and keeps the picked quantity
 * in local state that starts at 1. A tap on Add to Cart changes viewModel.cartState and then
 * always calls onNavigateToCart.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailScreen(
    viewModel: DagalaVM,
    application: Application,
    slug: String,
    onNavigateUp: () -> Unit,
    onNavigateToCart: () -> Unit
) {

    // The user's login state supplies the web token, so each request is sent as "Bearer " followed
    // by that token.
    val currentUserUiState by viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
    // The State object is kept as well as its delegated value, because logReadFeedback takes the
    // State itself rather than a snapshot.
    val detailUiState = viewModel.detailScreenState.collectAsState()
    val detailState by detailUiState
    val selectedQuantity = remember { mutableStateOf(1) }
    val isLoading = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // LOAD DETAIL DATA
    LaunchedEffect(slug) {
        // Keyed on slug, so the request runs once per product and runs again if the same screen is
        // given another slug. The token is read from the login state as it stood when the effect
        // started.
        viewModel.getDetail(
            "Bearer ${(currentUserUiState as? UserCredsUiState.LoggedIn)?.creds?.webToken}",
            slug
        )
    }
    // Offer a retry when loading the detail fails
    LaunchedEffect(detailState.status) {
        // The effect runs again only when the status value changes. If a retry ends in "error"
        // with no other status in between, no new snackbar appears.
        if (detailState.status == "error") {
            // showSnackbar suspends until the snackbar is dismissed or its action is tapped, so
            // its result decides whether to retry.
            val snackRes = snackbarHostState.showSnackbar(
                message = "error ${detailState.error}",
                actionLabel = "Retry"
            )
            when (snackRes) {
                SnackbarResult.ActionPerformed -> {
                    viewModel.getDetail(
                        "Bearer ${(currentUserUiState as? UserCredsUiState.LoggedIn)?.creds?.webToken}",
                        slug
                    )
                }

                SnackbarResult.Dismissed -> {}
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {

                    Text(
                        detailState.data?.name ?: "Loading Product ..",
                        maxLines = 1
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { onNavigateUp() }) {
                        Image(
                            painter = painterResource(R.drawable.back_white),
                            contentDescription = "notifications"
                        )
                    }

                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.primary,
                )
            )

        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        content = { paddingValues ->

            val imageUrls = remember(detailState.data?.imageUrls) { detailState.data?.imageUrls ?: "" }
            val images = remember(imageUrls) { imageUrls.split(",") }
            val videoUrls = remember(detailState.data?.videoUrls) { detailState.data?.videoUrls ?: "" }
            val videos = remember(videoUrls) { videoUrls.split(",") }

            val currentCreds = viewModel.userLoggedInUiStateFlow.collectAsState()
            if (currentCreds.value is UserCredsUiState.LoggedIn) {
                // This effect is in composition only while the user is logged in. It is keyed on
                // the loaded product's slug, so it runs once the data arrives, when the key goes
                // from null to the slug, and again for each new product.
                LaunchedEffect(detailState.data?.slug) {
                    // Record the product as recently viewed for the logged-in user
                    logReadFeedback(currentCreds, detailUiState, viewModel)
                }
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // A non-empty video list wins over images. The header then shows the first image
                // as a still with a play icon drawn on top, and no carousel is shown.
                if (videoUrls.isNotEmpty()) {
                    item {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // images[0] always exists because split returns at least one element,
                            // even for an empty string.
                            AsyncImage(
                                model = Constants.baseUrl + "images/" + images[0],
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth(),
                                contentScale = ContentScale.Crop
                            )
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play Video",
                                modifier = Modifier
                                    .size(64.dp)
                                    .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                                    .padding(8.dp),
                                tint = Color.White
                            )

                        }
                    }
                } else if (imageUrls.isNotEmpty()) {
                    // Because split always returns at least one element, the carousel here always
                    // gets one or more items. For example, "a.jpg,b.jpg" becomes two pages.
                    item {
                        AnimatedImageCarousel(images, autoScrollDuration = 4000)
                    }
                }

                // This item is always present and only its content changes, so the spinner appears
                // and disappears without shifting the items below it.
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        if (detailState.status == "loading") {
                            CircularProgressIndicator(Modifier)
                        }
                    }
                }
                item {
                    Text(detailState.data?.name ?: "Loading ..", fontWeight = FontWeight.Bold)
                }
                item {
                    Text(
                        "Price : ${detailState.data?.price?.formatCurrencyNoDecimals()} per ${detailState.data?.sku}"
                    )
                }
                item {
                    Text(
                        "Available Quantity : ${detailState.data?.stockQuantity} ${detailState.data?.sku}",
                    )
                }
                item {
                    // Quantity selector
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The lower bound is 1, so the quantity never reaches zero. The upper
                        // bound is enforced only by the plus button.
                        IconButton(
                            onClick = {
                                if (selectedQuantity.value > 1) {
                                    selectedQuantity.value--
                                }
                            }
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.remove),
                                contentDescription = "Decrease quantity"
                            )
                        }
                        Text(
                            "${selectedQuantity.value} ${detailState.data?.sku}",
                            style = MaterialTheme.typography.bodyLarge
                        )
                        // stockQuantity is a string. If it is null or not a whole number,
                        // available becomes 0 and the plus button does nothing. For example, with
                        // a stock of "3" the quantity can rise 1→2→3 and no further.
                        IconButton(
                            onClick = {
                                val available =
                                    detailState.data?.stockQuantity?.toIntOrNull() ?: 0
                                if (selectedQuantity.value < available) {
                                    selectedQuantity.value++
                                }
                            }
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.add),
                                contentDescription = "Increase quantity"
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        Button(
                            onClick = {

                                // Add to cart
                                if (detailState.data != null) {
                                    // The item is added only when detail data has loaded. A price
                                    // that does not parse as a number is stored as 0.0.
                                    viewModel.cartState.update { currentCart ->
                                        val cartItem = CartItem(
                                            name = detailState.data!!.name,
                                            slug = detailState.data!!.slug,
                                            quantity = selectedQuantity.value,
                                            sku = detailState.data!!.sku,
                                            price = detailState.data?.price?.toDoubleOrNull() ?: 0.0
                                        )
                                        currentCart.add(cartItem)
                                    }
                                }

                                if (currentCreds.value is UserCredsUiState.LoggedIn) {
                                    val loggedIn = currentCreds.value as UserCredsUiState.LoggedIn
                                    // Record a like for the product
                                    if (detailState.data != null) {
                                        viewModel.submitFeedback(
                                            "Bearer ${loggedIn.creds.webToken}",
                                            detailState.data!!.slug,
                                            "like"
                                        )
                                    }
                                }

                                // Navigate to cart
                                onNavigateToCart()

                            }
                        ) {
                            Text("Add to Cart")
                        }
                    }
                }
                item {
                    // Parsing runs again only when the delta text changes. A missing delta is
                    // parsed as an empty string.
                    val parsed by remember(detailState.data?.quillDelta) {
                        mutableStateOf(
                            QuillDeltaParser.quillToAnnotatedString(
                                detailState.data?.quillDelta ?: ""
                            )
                        )
                    }
                    Text(text = parsed)
                }
            }
        }
    )
}
/**
 * Draws one dot per page, from 0 to pageCount − 1. The dot for pagerState.currentPage gets
 * activeColor and is 10dp wide instead of 8dp.
 */
@Composable
fun DotIndicator(
    pagerState: PagerState,
    pageCount: Int,
    modifier: Modifier = Modifier,
    activeColor: Color = Color(0xFF1E88E5), // Material Blue
    inactiveColor: Color = Color.LightGray
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        for (i in 0 until pageCount) {
            val isSelected = pagerState.currentPage == i

            // The "Animated" part: smoothly transitions colors
            val color by animateColorAsState(
                targetValue = if (isSelected) activeColor else inactiveColor,
                animationSpec = tween(durationMillis = 300),
                label = "dot_color_animation"
            )

            Box(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .clip(CircleShape)
                    .background(color)
                    .size(
                        // Active dot is slightly wider (pill shape)
                        width = if (isSelected) 10.dp else 8.dp,
                        height = 8.dp
                    )
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
fun Modifier.carouselTransition(page: Int, pagerState: PagerState) =
    this.graphicsLayer {
        // The offset is how far, in pages, this page is from the one being settled on, including
        // the partial drag. For example, with currentPage 2 and a fraction of 0.25, page 3 gets
        // |(2−3)+0.25| = 0.75.
        val pageOffset = abs(
                (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                )

        // Scale down pages that are further away
        val scale = lerp(
            start = 0.7f,
            stop = 1f,
            fraction = 1f - pageOffset.coerceIn(0f, 1f)
        )
        scaleX = scale
        scaleY = scale

        // Fade out pages that are further away
        alpha = lerp(
            start = 0.5f,
            stop = 1f,
            fraction = 1f - pageOffset.coerceIn(0f, 1f)
        )

    }
// --- THE CAROUSEL COMPOSABLE ---
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AnimatedImageCarousel(
    items: List<String>,
    autoScrollDuration: Long = 3000 // 3 seconds
) {
    // pageCount is captured by the lambda passed to rememberPagerState, so the pager follows the
    // current item count on recomposition.
    val pageCount = items.size
    val pagerState = rememberPagerState(pageCount = { pageCount })

    // Auto-scroll logic: paused if user is dragging
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()

    // Dragging takes this block out of composition, which cancels the pending auto-scroll and
    // discards the remembered key. Releasing starts a fresh timer from the page the user left.
    if (!isDragged) {
        // Track the current page; changing it restarts the auto-scroll effect. It starts at the
        // page shown, which after a drag need not be the first.
        var currentPageKey by remember { mutableIntStateOf(pagerState.currentPage) }
        // Each time currentPageKey changes, the effect restarts, which makes the wait-and-advance
        // into a loop. With a single item, nextPage is (0+1)%1 = 0, the key does not change, and
        // auto-scrolling stops after one attempt.
        LaunchedEffect(currentPageKey) {
            // The child coroutine belongs to the effect's scope, so it is cancelled together with
            // the effect when the key changes or dragging begins.
            launch {
                // Wait for the specified duration
                delay(autoScrollDuration)

                // Calculate the next page index
                val nextPage = (pagerState.currentPage + 1) % pageCount

                // Animate to the next page
                pagerState.animateScrollToPage(
                    page = nextPage,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = LinearOutSlowInEasing
                    )
                )
                // Changing the key only after the scroll animation ends means the next wait of
                // autoScrollDuration starts once the page has settled. For example, with 3 items,
                // page 2 wraps to (2+1)%3 = 0.
                currentPageKey = nextPage
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 64dp horizontal content padding leaves room for the neighbouring pages to show at
        // each side, where carouselTransition shrinks and fades them.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 64.dp), // Shows slices of neighbors
            pageSpacing = 16.dp
        ) { page ->

            AsyncImage(
                model = Constants.baseUrl + "images/" + items[page],
                contentDescription = null,

                modifier = Modifier
                    .fillMaxSize()
                    .carouselTransition(page, pagerState)
                    .clickable {

                    }
                    ,
                placeholder = painterResource(id = R.drawable.placeholder300x200),
                error = painterResource(id = R.drawable.placeholder300x200),
                contentScale = ContentScale.Crop,
            )


        }

        // The dots sit over the bottom edge of the 250dp box and read the same pagerState as the
        // pager, so they follow both auto-scrolling and dragging.
        DotIndicator(
            pagerState = pagerState,
            pageCount = pageCount,
            modifier = Modifier
                .align(Alignment.BottomCenter),

            )

    }

}
