/*
 * Turns each JSON string from a flow into home screen state. Parsed HomeData marks success and
 * clears the error. A parse exception marks an error with a fixed message and keeps the previous
 * data.
 */
package com.brimedor.musawocare.ui

import com.brimedor.musawocare.data.models.HomeData
import com.brimedor.musawocare.ui.screens.homescreen.HomeUiState
import com.google.gson.Gson

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RestHomeCollector(private val vm: DagalaVM) : FlowCollector<String> {
    override suspend fun emit(json: String) {
        // An empty string leaves the state untouched.
        if (json.isNotEmpty()) {
            try {
                val data = Gson().fromJson(json, HomeData::class.java)
                // A null parse result also leaves the state unchanged.
                if (data != null) {
                    vm.homeUiState.update { current: HomeUiState ->
                        current.copy(
                            state = LoadingState.CompletedSuccess,
                            error = "",
                            data = data,
                        )
                    }
                }
            } catch (e: Exception) {
                vm.homeUiState.update { current: HomeUiState ->
                    current.copy(
                        state = LoadingState.CompletedError,
                        error = "Parsing Error",
                    )
                }
            }
        }
    }
}
