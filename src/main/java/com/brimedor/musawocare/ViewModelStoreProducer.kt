/*
 * Exposes an activity's ViewModelStore as a store-producing function, read when invoked rather
 * than at construction.
 */
package com.brimedor.musawocare

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = activity.viewModelStore

}
