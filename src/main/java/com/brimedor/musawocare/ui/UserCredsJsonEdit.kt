/*
 * DataStore edit step that turns the credentials into JSON with Gson and stores them under the
 * user_creds key, the same key UserCredsMapCollector reads.
 */
package com.brimedor.musawocare.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.brimedor.musawocare.data.models.UserCreds
import com.google.gson.Gson

internal class UserCredsJsonEdit(private val userCreds: UserCreds) {
    operator fun invoke(preferences: MutablePreferences) {
        val json = Gson().toJson(userCreds)
        preferences[stringPreferencesKey("user_creds")] = json
    }
}
