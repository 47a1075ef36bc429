package com.brimedor.musawocare

import androidx.datastore.preferences.core.stringPreferencesKey

object Constants {
    /**
     * The backend's address; the system property dagala.baseUrl points runs and tests elsewhere.
     * It must end with "/".
     */
    val baseUrl: String = System.getProperty("dagala.baseUrl") ?: "https://app.example/"

    /**
     * The stored name identifies saved data, so renaming it orphans existing home data.
     */
    val HOME_DATA_KEY = stringPreferencesKey("home_data_json")
}
