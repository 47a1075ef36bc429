/*
 * Renders a phone-number sign-in and registration screen driven by the view model's loggedInState.
 * Its status chooses between a progress view, an input form and a success view, and its
 * phoneAuthStep chooses which form is shown. The first form collects phone, first name and pin,
 * validates them and calls sendOtp. The second form collects the OTP, writes name, E.164 phone and
 * pin into tempUserCredsState and then calls verifyOtp. Validation failures and view-model errors
 * go through one snackbar host, losing the network resets an unfinished flow to the first form,
 * and CompletedSuccess navigates home on its own.
 */
package com.brimedor.musawocare.ui.screens.registerscreen

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.brimedor.musawocare.isValidUgandanPhoneNumber
import com.brimedor.musawocare.toE164
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.LoadingState
import com.brimedor.musawocare.ui.PhoneAuthStep
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onNavigateUp: () -> Unit,
    onNavigateToHome: () -> Unit,
    navController: NavHostController,
    viewModel: DagalaVM,
) {
    // One host is remembered across recompositions, so every snackbar on this screen, whether from
    // validation or from loggedInState.error, is queued through the same instance.
    val snackbarHostState = remember { SnackbarHostState() }
    // The coroutine scope is tied to this composable, so snackbar coroutines launched from click
    // handlers and effects live as long as the screen does.
    val scope = rememberCoroutineScope()

    val context = LocalContext.current

    // The OTP is held outside the Scaffold content and survives configuration changes through
    // rememberSaveable, so a typed code is kept across rotation while the CodeSent step is
    // showing.
    var otp by rememberSaveable {
        mutableStateOf("")
    }

    // Every branch below is chosen from this collected value, so any assignment to loggedInState
    // in the view model, including the reset further down, recomposes the screen.
    val loggedInState by viewModel.loggedInState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(if (loggedInState.phoneAuthStep == PhoneAuthStep.CodeSent()) "Verify OTP" else "Login/Register")
                },
                navigationIcon = {
                    if (navController.previousBackStackEntry != null) {
                        // The back button is drawn only when a previous back stack entry exists,
                        // so a screen opened as the start destination has no up navigation.
                        IconButton(
                            onClick = { onNavigateUp() }
                        ) {
                            // Icon content for the navigation button comes from this shared holder
                            // rather than being built inline.
                            ComposableSingletonsRegisterScreen.goBackIcon()
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,

                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                )
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState) {
                // Each queued SnackbarData is drawn with the default Material Snackbar, which
                // includes the DISMISS action passed at each call site.
                Snackbar(it)
            }
        },
        content = { contentPadding ->

            var name by rememberSaveable {
                // Name, phone and pin live inside the content lambda but are saveable, so they
                // keep their values while the form switches to the OTP step and are read again
                // when the OTP is verified.
                mutableStateOf("")
            }
            var phone by rememberSaveable {
                mutableStateOf("")
            }

            val isNetworkAvailable by viewModel.isNetworkAvailable.collectAsStateWithLifecycle()


            var pin by rememberSaveable {
                // The pin is only checked for blankness here and is later stored as the password
                // in tempUserCredsState.
                mutableStateOf("")
            }

            if (!isNetworkAvailable) {
                // The null key runs this once each time the offline branch enters composition. It
                // runs again only after the network has come back and then dropped again.
                LaunchedEffect(null) {
                    // The status is read from the value captured at launch, and a finished sign-in
                    // is left as it is, so going offline after success does not undo it.
                    if (loggedInState.status != LoadingState.CompletedSuccess) {
                        // Writing value directly replaces the whole state with a copy whose status
                        // and step are reset, which sends the user back to the phone, name and pin
                        // form. Any error field is carried over by copy.
                        viewModel.loggedInState.value = viewModel.loggedInState.value.copy(
                            status = LoadingState.Uninitialized,
                            phoneAuthStep = PhoneAuthStep.Uninitalized()
                        )
                    }
                }
            }

            when (loggedInState.status) {
                // While a request is running the form is hidden completely, and the current step's
                // description is the only feedback.
                LoadingState.Loading -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(contentPadding),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                        // The step's description shows which stage is in progress, for example
                        // while sending or verifying the code.
                        Text(loggedInState.phoneAuthStep.description)
                    }
                }

                // All three of these statuses share the form, so after an error or a cancellation
                // the user sees the inputs again rather than a dead end.
                LoadingState.Uninitialized,
                LoadingState.CompletedError,
                LoadingState.CompletedCancelled -> {

                    // Keying the effect on the error text means the same message is not shown
                    // again on each recomposition. It reappears only when the text changes or this
                    // branch re-enters composition.
                    loggedInState.error?.let { errMsg ->
                        LaunchedEffect(loggedInState.error) {
                            // The snackbar is launched in the screen scope instead of being
                            // awaited inside the effect, so a change of error key does not cancel
                            // a snackbar that is already showing.
                            scope.launch {
                                snackbarHostState.showSnackbar(
                                    errMsg,
                                    actionLabel = "DISMISS",
                                    withDismissAction = true
                                )
                            }
                        }
                    }

                    // The list fills the area inside the Scaffold padding, so the content stays
                    // below the top bar.
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(contentPadding)) {
                        item {

                            // Supplies the leading spacer item, drawn through the shared holder
                            // with the LazyItemScope as receiver.
                            ComposableSingletonsRegisterScreen.topSpacer(this)
                        }
                        // The step is matched by type with `is`, so any instance of these step
                        // classes selects the branch whatever fields it carries.
                        when (loggedInState.phoneAuthStep) {

                            is PhoneAuthStep.Uninitalized,
                            is PhoneAuthStep.CompletedFailure
                                -> {
                                // A failed attempt shows the same form as a fresh start, and the
                                // typed values survive because they are saveable state.
                                item {
                                    OutlinedTextField(
                                        value = phone,
                                        onValueChange = {
                                            phone = it
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp),
                                        label = { Text("Phone Number") }
                                    )
                                }
                                // The first name label is shown, and the value is later stored as
                                // username in tempUserCredsState.
                                item {
                                    OutlinedTextField(
                                        value = name,
                                        onValueChange = {
                                            name = it
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp),
                                        label = { Text("First Name") }
                                    )
                                }

                                // Pin input is a plain text field with no masking or length rule
                                // applied here.
                                item {
                                    OutlinedTextField(
                                        value = pin,
                                        onValueChange = {
                                            pin = it
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp),
                                        label = { Text("Pin") }
                                    )
                                }
                                item {

                                    // Vertical gap before the continue button, drawn through the
                                    // shared holder.
                                    ComposableSingletonsRegisterScreen.continueButtonSpacer(this)
                                }
                                item {
                                    ElevatedButton(
                                        onClick = {

                                            when {
                                                // The checks run in order: blank fields first, then
                                                // the phone format. sendOtp is reached only when all
                                                // three fields are non-blank and the number passes
                                                // isValidUgandanPhoneNumber.
                                                name.isBlank() || phone.isBlank() || pin.isBlank() -> {
                                                    scope.launch {
                                                        snackbarHostState.showSnackbar(
                                                            "All fields required",
                                                            actionLabel = "DISMISS",
                                                            withDismissAction = true
                                                        )
                                                    }

                                                }

                                                // Phone validity is checked with the context, and a
                                                // rejected number stops here without changing
                                                // loggedInState.
                                                !phone.isValidUgandanPhoneNumber(context) -> {
                                                    scope.launch {
                                                        snackbarHostState.showSnackbar(
                                                            "Number not valid for uganda",
                                                            actionLabel = "DISMISS",
                                                            withDismissAction = true
                                                        )
                                                    }
                                                }

                                                else -> {
                                                    // The number is passed as typed, and the context is
                                                    // cast to Activity. If the composable is not hosted
                                                    // in an Activity, the cast throws
                                                    // ClassCastException.
                                                    viewModel.sendOtp(phone, context as Activity)
                                                }
                                            }

                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp)
                                    ) {

                                        ComposableSingletonsRegisterScreen.continueLabel(this)
                                    }
                                }
                            }

                            is PhoneAuthStep.CodeSent,
                            is PhoneAuthStep.CompletedTimeout,
                                -> {
                                // A timed-out code keeps the OTP form on screen, so the user can
                                // still enter a code.
                                item {
                                    OutlinedTextField(
                                        value = otp,
                                        onValueChange = {
                                            otp = it
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp),
                                        label = { Text("OTP Code") }
                                    )
                                }
                                item {

                                    // Vertical gap before the verify button, drawn through the
                                    // shared holder.
                                    ComposableSingletonsRegisterScreen.verifyButtonSpacer(this)
                                }
                                item {
                                    ElevatedButton(
                                        onClick = {

                                            when {
                                                // An empty code only raises a snackbar. Neither the
                                                // view model nor tempUserCredsState is touched.
                                                otp.isBlank() -> {
                                                    scope.launch {
                                                        snackbarHostState.showSnackbar(
                                                            "Otp Code is required",
                                                            actionLabel = "DISMISS",
                                                            withDismissAction = true
                                                        )
                                                    }

                                                }

                                                else -> {
                                                    // Credentials are written before verifyOtp is
                                                    // called, so whatever verification reads from
                                                    // tempUserCredsState already holds this attempt's
                                                    // name, phone and pin.
                                                    viewModel.tempUserCredsState.update {
                                                        it.copy(
                                                            username = name,
                                                            phoneNumber = phone.toE164(context)!!,
                                                            password = pin,
                                                        )
                                                    }

                                                    // Verification gets only the code, and the rest of
                                                    // the account data comes from tempUserCredsState
                                                    // updated just above.
                                                    viewModel.verifyOtp(otp)
                                                }
                                            }

                                        },
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 5.dp)
                                    ) {

                                        // Label content for the verify button, drawn through the
                                        // shared holder with the RowScope as receiver.
                                        ComposableSingletonsRegisterScreen.verifyOtpCodeLabel(this)
                                    }
                                }
                            }

                            else -> item {
                                // Any step not matched above is not given a form, and its
                                // description is shown as plain text instead.
                                Text("phoneAuthStep " + loggedInState.phoneAuthStep.description)
                            }
                        }
                    }
                }

                // Success shows a short confirmation and leaves home navigation to the effect
                // below, with the button kept as a manual fallback.
                LoadingState.CompletedSuccess -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(contentPadding),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Success")
                        // Tapping the button calls onNavigateToHome again even though the effect
                        // may already have navigated.
                        Button(onClick = { onNavigateToHome() }) {

                            // Label content for the home button, drawn through the shared holder.
                            ComposableSingletonsRegisterScreen.goToHomeScreenLabel(this)
                        }
                        // The null key runs navigation once when the success branch first enters
                        // composition.
                        LaunchedEffect(null) {
                            onNavigateToHome()
                        }

                    }
                }
            }
        }
    )
}
