/*
 * Reacts to login states by fetching home data with the logged-in user's web token; any other
 * state is ignored.
 */
package com.brimedor.musawocare.ui

import com.brimedor.musawocare.data.models.UserCredsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class UserLoginCollector(private val vm: DagalaVM) : FlowCollector<UserCredsUiState> {
    override suspend fun emit(state: UserCredsUiState) {
        if (state is UserCredsUiState.LoggedIn) {
            vm.getHome(state.creds.webToken)
        }
    }
}
