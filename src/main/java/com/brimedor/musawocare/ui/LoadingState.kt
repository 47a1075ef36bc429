/*
 * Closed set of load phases: not started, in progress, or completed with success, error or cancel.
 */
package com.brimedor.musawocare.ui

sealed class LoadingState {
    object Uninitialized: LoadingState()
    object Loading: LoadingState()
    object CompletedSuccess: LoadingState()
    object CompletedError: LoadingState()
    object CompletedCancelled: LoadingState()
}
