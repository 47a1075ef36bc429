/*
 * Login check result: a LoadingState, with error text and UserCreds that both default to null.
 */
package com.brimedor.musawocare.data.models

import com.brimedor.musawocare.ui.LoadingState

data class LoggedInCheck(
    val status: LoadingState,
    val error: String? = null,
    val userCreds: UserCreds? = null
)
