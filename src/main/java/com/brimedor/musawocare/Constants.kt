package com.brimedor.musawocare

import androidx.datastore.preferences.core.stringPreferencesKey

object Constants {
    val BaseUrl = "https://app.example/"

    /**
     * The stored name identifies saved data, so renaming it orphans existing home data.
     */
    val HOME_DATA_KEY = stringPreferencesKey("home_data_json")
}
