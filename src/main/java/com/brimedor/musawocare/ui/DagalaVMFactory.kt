/*
 * Builds the one view model type this factory supports, passing in the application, auth instance,
 * repository and network observer it holds; any other requested class throws.
 */
package com.brimedor.musawocare.ui

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brimedor.musawocare.data.DagalaRepository
import com.google.firebase.auth.FirebaseAuth

class DagalaVMFactory (
    private val app: Application,
    private val auth: FirebaseAuth,
    private val repo: DagalaRepository,
    private val networkObserver: NetworkObserver
) : ViewModelProvider.Factory {
    @Suppress(names = ["UNCHECKED_CAST"])
    override fun <T: ViewModel> create(modelClass: Class<T>) : T {
        // isAssignableFrom is also true when the request names a supertype of DagalaVM, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(DagalaVM::class.java)) {
            return DagalaVM(application = app, auth = auth, repo = repo, networkObserver = networkObserver) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class(Only DagalaVM allowed)")
    }
}
