/*
 * DataStore edit step that writes a ready-made JSON string straight under the user_creds key,
 * without serializing it here.
 */
package com.brimedor.musawocare.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class UserCredsStringEdit(private val prefsJson: String) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences[stringPreferencesKey("user_creds")] = prefsJson
    }
}
