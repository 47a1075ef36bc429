/*
 * Builds a Compose screen where a user gathers up to five prescription images from the camera or
 * the gallery, previews them and submits them as an order. The chosen URIs live in the view
 * model's orderWithPrescriptionUiState: the launcher callbacks append to its image list and each
 * preview card's remove button filters it, every change replacing the whole state value with a
 * copy. Camera and gallery launches go through requestPermission, which either runs the action at
 * once, parks it behind a rationale dialog, or asks the system for both permissions. A parked
 * action runs once all permissions are granted. The state's loadingState picks what is shown: the
 * picker list, an upload spinner, or a one-time jump to the thank-you route after success.
 */
package com.brimedor.musawocare.ui.screens.orderwithprescriptionscreen

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.ContentScale
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.collectAsState
import coil3.compose.AsyncImage
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.LoadingState
import com.brimedor.musawocare.ui.theme.Gray600
import com.brimedor.musawocare.ui.theme.PrimaryTeal
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.shouldShowRationale
import kotlinx.coroutines.launch

/**
 * Joins the view model's order state, the permission state and two activity-result launchers in
 * one scaffold. onNavigateUp is bound to the back arrow, and onNavigateToThankYou fires once
 * loadingState reaches CompletedSuccess.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun OrderWithPrescriptionScreen(
    viewModel: DagalaVM,
    application: Application,
    onNavigateUp: () -> Unit,
    onNavigateToThankYou: () -> Unit,
) {
    // Holds the capture target from launch until the TakePicture result arrives, also across a
    // recreation while the camera app is open.
    var cameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Holds the last URI the gallery picker returned. It uses plain remember, not
    // rememberSaveable, so unlike cameraUri it is lost on recreation; it is only read inside the
    // same callback that sets it.
    var galleryUri by remember { mutableStateOf<Uri?>(null) }
    // showSnackbar is a suspend call, and the launcher callbacks are not coroutines, so they post
    // the limit message through this host and scope.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Permission-specific
    val permissions = remember {
        // Camera is always requested. The read permission depends on the API level:
        // READ_MEDIA_IMAGES on TIRAMISU and above, READ_EXTERNAL_STORAGE below. So the list always
        // holds exactly two entries, and remember builds it only once.
        mutableListOf<String>().apply {
            add(Manifest.permission.CAMERA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }.toList()
    }
    // Tracks the status of both entries together; launchMultiplePermissionRequest asks for both,
    // even when the caller needs only one.
    val permissionsState = rememberMultiplePermissionsState(permissions)
    // Reads recompose the screen on every new state, while the writes below assign the view
    // model's value directly instead of going through this snapshot.
    val uiState = viewModel.orderWithPrescriptionUiState.collectAsState()
    // showRationale toggles the rationale dialog. pendingAction is the camera or gallery launch
    // that was deferred behind it, and it is cleared after it runs.
    var showRationale by remember { mutableStateOf(false) }
    var pendingAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    val context = LocalContext.current

    // Asks the view model for a fresh target URI and stores it in cameraUri before returning it,
    // so that the TakePicture callback knows which file the camera wrote. It must be called right
    // before cameraLauncher.launch.
    fun newCameraUri(): Uri {
        val newImageUri = viewModel.getNewImageUri()
        cameraUri = newImageUri
        return newImageUri
    }

    // Filters out every entry equal to uriToRemove, so a URI added twice disappears entirely. For
    // example, [a, b, a] minus a gives [b]. If the URI is absent, the state is rewritten with the
    // same list.
    fun removeImage(uriToRemove: Uri) {
        viewModel.orderWithPrescriptionUiState.value =
            viewModel.orderWithPrescriptionUiState.value.copy(
                imagePrescriptionsToUpload =
                    viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.copy(
                        imageUris = viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris.filter { uri ->
                            uri != uriToRemove
                        }
                    )
            )
    }

    // GetContent hands back null when the user backs out of the picker, and in that case nothing
    // changes.
    val galleryLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                galleryUri = uri
                if (galleryUri != null) {
                    // The cap is checked before appending: with 4 images the new one makes 5, and
                    // with 5 images the snackbar shows instead. Duplicates are not checked, so
                    // picking the same image twice lists it twice.
                    if (viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris.size < 5) {
                        viewModel.orderWithPrescriptionUiState.value =
                            viewModel.orderWithPrescriptionUiState.value.copy(
                                imagePrescriptionsToUpload =
                                    viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.copy(
                                        imageUris = viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris + galleryUri!!
                                    )
                            )
                    } else {
                        scope.launch {
                            snackbarHostState.showSnackbar("You can upload at most 5 prescriptions")
                        }
                    }
                }
            }
        }

    // TakePicture only reports success; the image itself is in the file at cameraUri, which
    // newCameraUri set before launch. A cancelled or failed capture adds nothing.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success && cameraUri != null) {
            // The same five-image cap as the gallery path: a capture taken while five images are
            // already listed is not added.
            if (viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris.size < 5) {
                viewModel.orderWithPrescriptionUiState.value =
                    viewModel.orderWithPrescriptionUiState.value.copy(
                        imagePrescriptionsToUpload =
                            viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.copy(
                                imageUris = viewModel.orderWithPrescriptionUiState.value.imagePrescriptionsToUpload.imageUris + cameraUri!!
                            )
                    )
            } else {
                scope.launch {
                    snackbarHostState.showSnackbar("You can upload at most 5 prescriptions")
                }
            }
        }
    }

    // Looks up this permission's state with first, which throws NoSuchElementException for a
    // permission missing from the list; both callers pass one of its two entries. Granted means
    // the action runs now. A status needing a rationale parks the action and opens the dialog.
    // Otherwise the system request for both permissions is launched and pendingAction is left as
    // it is.
    fun requestPermission(permission: String, action: () -> Unit) {
        val state = permissionsState.permissions.first { it.permission == permission }
        when {
            state.status.isGranted -> action()
            state.status.shouldShowRationale -> {
                pendingAction = action
                showRationale = true
            }

            else -> permissionsState.launchMultiplePermissionRequest()
        }
    }

    // Collection is lifecycle-aware. The value is read once per composition and captured by the
    // Continue click handler.
    val userLoggedInState = viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle().value
    Scaffold(
        topBar = {
            val topBarColors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                actionIconContentColor = MaterialTheme.colorScheme.onPrimary
            )
            TopAppBar(
                title = {
                    Text(text = "Order with Prescription")
                },
                navigationIcon = {
                    IconButton(onClick = { onNavigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = topBarColors
            )
        },
        bottomBar = {
            ContinueButton(
                enabled = !(uiState.value.imagePrescriptionsToUpload.imageUris.isEmpty() || (uiState.value.loadingState == LoadingState.Loading || uiState.value.loadingState == LoadingState.CompletedSuccess)),
                onContinueClicked = {
                    if (userLoggedInState is UserCredsUiState.LoggedIn) {
                        // The order is placed only when the user is logged in, and it carries that
                        // user's web token; otherwise the click does nothing. The button is
                        // enabled only with at least one image and no upload running or finished.
                        // For example, one image with Uninitialized or CompletedError enables it,
                        // while Loading or CompletedSuccess disables it.
                        viewModel.placeOrderWithPrescription(userLoggedInState.creds.webToken)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) {
        // Scaffold padding keeps the content clear of the top and bottom bars; each loadingState
        // branch applies it to its own root.
        contentPadding ->
        if (showRationale) {
            // Each choice closes the dialog first. Grant relaunches the system request, and Go to
            // Settings opens this app's details page through a "package" URI built from
            // context.packageName.
            PermissionRationaleDialog(
                onDismiss = { showRationale = false },
                onGrant = {
                    showRationale = false
                    permissionsState.launchMultiplePermissionRequest()
                },
                onGoToSettings = {
                    showRationale = false
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                }
            )
        }
        // Keyed on allPermissionsGranted, so it reruns each time that flag changes, including on
        // first composition. It needs both permissions granted: a parked camera action keeps
        // waiting if only the camera permission is granted.
        LaunchedEffect(permissionsState.allPermissionsGranted) {
            if (permissionsState.allPermissionsGranted) {
                pendingAction?.invoke()
                pendingAction = null
            }
        }
        // CompletedError and CompletedCancelled show the picker again with the chosen images still
        // listed, so the user can retry from the same selection.
        when (uiState.value.loadingState) {
            LoadingState.Uninitialized, LoadingState.CompletedError, LoadingState.CompletedCancelled -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding)
                        .padding(16.dp, 0.dp)
                ) {
                    // Static explanation block placed above the capture buttons.
                    item {
                        InfoAndGuideSection()
                    }
                    // Clipped teal bar holding the two equal-width source buttons.
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(PrimaryTeal)
                                .height(56.dp)
                        ) {
                            // The URI is created inside the action, so a new capture target is
                            // made only when the camera actually launches.
                            SegmentedButton(
                                icon = Icons.Default.PhotoCamera,
                                label = "Camera",
                                onClick = {
                                    requestPermission(Manifest.permission.CAMERA) {
                                        cameraLauncher.launch(newCameraUri())
                                    }
                                },
                                modifier = Modifier.weight(1f)
                            )
                            // Uses the same API-level split as the permission list, so the
                            // permission checked is always one of the two that were requested.
                            SegmentedButton(
                                icon = Icons.Default.PhotoLibrary,
                                label = "Gallery",
                                onClick = {
                                    requestPermission(
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                            Manifest.permission.READ_MEDIA_IMAGES
                                        else Manifest.permission.READ_EXTERNAL_STORAGE
                                    ) {
                                        galleryLauncher.launch("image/*")
                                    }
                                },
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                    // The list handed over is the same one the Continue button's enabled check
                    // reads, so removing the last image also disables Continue.
                    item {
                        // Show preview of chosen images
                        ImagePreviewStrip(imageUris = uiState.value.imagePrescriptionsToUpload.imageUris, onRemove = { removeImage(it) })
                    }
                    // Bottom gap so the last row is not flush against the bottom bar.
                    item {
                        Spacer(Modifier.height(16.dp))
                    }
                }
            }

            // While uploading, the picker is replaced entirely, so no images can be added or
            // removed.
            LoadingState.Loading -> {
                Column(
                    modifier = Modifier.padding(contentPadding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    Text(text = "Uploading .... Please wait")
                }
            }

            // The constant key means navigation runs once while this branch stays composed; it
            // would run again only if the branch left composition and came back.
            LoadingState.CompletedSuccess -> {
                LaunchedEffect(null) {
                    onNavigateToThankYou()
                }
            }
        }

    }
}

/**
 * Shows a prompt when nothing is chosen. Otherwise it shows a count against the same cap of five
 * the launchers enforce, followed by a horizontally scrolling row of cards in list order. For
 * example, three URIs give "Prescriptions Uploaded (3/5)" and three cards.
 */
@Composable
fun ImagePreviewStrip(imageUris: List<Uri>, onRemove: (Uri) -> Unit) {
    if (imageUris.isEmpty()) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "No Prescriptions Chosen Yet. Choose From Camera or Gallery Above",
                modifier = Modifier.padding(bottom = 8.dp),
                color = PrimaryTeal,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    } else {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Prescriptions Uploaded (${imageUris.size}/5)",
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                imageUris.forEach { uri ->
                    ImagePreviewCard(uri = uri, onRemove = onRemove)
                }
            }
        }
    }
}

/**
 * Draws a 100 dp rounded tile whose children stack in declaration order: the cropped image loaded
 * by Coil, then a faint gray overlay with a document icon and "Preview" label on top of it, then a
 * remove button. The button is declared last so it is drawn above the rest and receives taps.
 */
@Composable
fun ImagePreviewCard(uri: Uri, onRemove: (Uri) -> Unit) {
    Box(
        modifier = Modifier
            .size(100.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, PrimaryTeal.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Using Coil to load the image
        AsyncImage(
            model = uri,
            contentDescription = "Prescription image preview",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Gray.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Icons.Default.Description,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Gray600
                )
                Text(text = "Preview", color = Gray600, fontSize = 10.sp)
            }
        }
        // Pinned to the top-end corner, this button calls onRemove with this card's own URI; the
        // parent decides how removal works.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .size(24.dp)
                .clip(CircleShape)
                .background(PrimaryTeal)
                .clickable { onRemove(uri) },
            contentAlignment = Alignment.TopStart
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Remove image",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * Holds no state: each button only calls the matching callback, and tapping outside the dialog
 * calls the same onDismiss as "No, Cancel".
 */
@Composable
fun PermissionRationaleDialog(
    onDismiss: () -> Unit,
    onGrant: () -> Unit,
    onGoToSettings: () -> Unit
) {
    // The dismiss slot stacks two text buttons in a column, so cancel and settings both sit beside
    // the confirm button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onGrant) { Text("Grant Permissions") }
        },
        dismissButton = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TextButton(onClick = onDismiss) {
                    Text("No, Cancel")
                }
                TextButton(onClick = onGoToSettings) {
                    Text("Go to Settings", lineHeight = 16.sp)
                }
            }
        },
        title = { Text("Permission Required") },
        text = {
            Column {
                Text("We need camera and gallery permissions to upload prescriptions.")
                Spacer(Modifier.height(8.dp))
                Text("Please grant permissions to continue", fontWeight = FontWeight.SemiBold)
            }
        }
    )
}

/**
 * The RowScope receiver lets callers pass Modifier.weight. The whole column, at full row height,
 * is the click target. isMultiLine shrinks the label from 12 sp to 9 sp while keeping a 12 sp line
 * height.
 */
@Composable
fun RowScope.SegmentedButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isMultiLine: Boolean = false
) {
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = if (isMultiLine) 9.sp else 12.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 12.sp
        )
    }
}

/**
 * Static header and three benefit rows with no inputs or state; the header text takes the row's
 * full width through weight(1f).
 */
@Composable
fun InfoAndGuideSection() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Why upload a prescription?",
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Bold
        )
    }
    Column(
        modifier = Modifier.padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BenefitItem(
            icon = Icons.Default.AddShoppingCart,
            title = "You can send your prescription and we get you the medicine"
        )
        BenefitItem(
            icon = Icons.Default.Gavel,
            title = "Government regulations require a prescription for ordering some medicines."
        )
        BenefitItem(
            icon = Icons.Default.Lock,
            title = "Details from your prescription are not shared with any third party."
        )
    }
}

/**
 * The 4 dp end padding sits inside the 24 dp icon size, shrinking the drawn glyph; the 16 dp
 * spacer then separates it from the wrapped text.
 */
@Composable
fun BenefitItem(icon: ImageVector, title: String) {
    Row(
        modifier = Modifier.padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .padding(end = 4.dp),
            tint = Gray600
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = title,
            color = Color.Black.copy(alpha = 0.8f),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * Wrapped in a shadowed Surface so the bottom bar stands out from the scrolling list. Whether the
 * button is enabled is decided entirely by the caller.
 */
@Composable
fun ContinueButton(enabled: Boolean, onContinueClicked: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.background,
        shadowElevation = 8.dp
    ) {
        Button(
            onClick = onContinueClicked,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(52.dp),
            enabled = enabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryTeal)
        ) {
            Text("Continue", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
