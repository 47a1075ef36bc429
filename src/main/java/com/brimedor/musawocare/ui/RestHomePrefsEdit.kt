/*
 * DataStore edit step that stores the given string under the home data key, replacing any previous
 * value.
 */
package com.brimedor.musawocare.ui

import androidx.datastore.preferences.core.MutablePreferences

import com.brimedor.musawocare.Constants

internal class RestHomePrefsEdit(private val newVal: String) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences[Constants.HOME_DATA_KEY] = newVal
    }
}
