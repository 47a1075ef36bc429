/*
 * Groups a loading state, error text and nullable home data for rendering.
 */
package com.brimedor.musawocare.ui.screens.homescreen

import com.brimedor.musawocare.data.models.HomeData
import com.brimedor.musawocare.ui.LoadingState

data class HomeUiState(
    val state: LoadingState,
    val error: String,
    val data: HomeData?
)
