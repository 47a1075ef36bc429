/*
 * Loading, LoggedIn carrying the UserCreds, and LoggedOut; the screens shown act only on LoggedIn.
 */
package com.brimedor.musawocare.data.models

sealed class UserCredsUiState {
    object Loading : UserCredsUiState()
    data class LoggedIn(val creds: UserCreds) : UserCredsUiState()
    object LoggedOut : UserCredsUiState()
}
