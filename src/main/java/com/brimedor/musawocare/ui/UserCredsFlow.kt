/*
 * Cold flow that maps each preferences snapshot from upstream into a login state; every collection
 * re-collects upstream through a wrapper around the downstream collector.
 */
package com.brimedor.musawocare.ui

import androidx.datastore.preferences.core.Preferences

import com.brimedor.musawocare.data.models.UserCredsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserCredsFlow(private val upstream: Flow<Preferences>) : Flow<UserCredsUiState> {
    override suspend fun collect(collector: FlowCollector<UserCredsUiState>) {
        upstream.collect(UserCredsMapCollector(collector))
    }
}
