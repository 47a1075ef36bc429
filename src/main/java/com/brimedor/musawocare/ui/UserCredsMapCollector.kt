/*
 * Reads the user_creds JSON from each preferences snapshot and passes one login state downstream
 * per snapshot.
 */
package com.brimedor.musawocare.ui

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.brimedor.musawocare.data.models.UserCreds
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.google.gson.Gson

import kotlinx.coroutines.flow.FlowCollector

internal class UserCredsMapCollector(
    private val collector: FlowCollector<UserCredsUiState>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key falls back to an empty string, and any null parse result maps to
        // LoggedOut.
        val jsonCreds = value[stringPreferencesKey("user_creds")] ?: ""
        val creds = Gson().fromJson(jsonCreds, UserCreds::class.java)
        // Example: stored credentials that parse to a UserCreds object emit LoggedIn wrapping that
        // object.
        val userCreds = when (creds != null) {
            true -> UserCredsUiState.LoggedIn(creds)
            false -> UserCredsUiState.LoggedOut
        }
        collector.emit(userCreds)
    }
}
