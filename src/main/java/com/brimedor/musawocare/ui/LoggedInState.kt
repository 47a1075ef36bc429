/*
 * Bundles login loading state, an optional error, phone-auth progress and credentials.
 */
package com.brimedor.musawocare.ui

import com.brimedor.musawocare.data.models.UserCreds

data class LoggedInState(
    val status: LoadingState,
    val error: String? = null,
    val phoneAuthStep: PhoneAuthStep = PhoneAuthStep.Uninitalized(),
    val userCreds: UserCreds? = null
)
