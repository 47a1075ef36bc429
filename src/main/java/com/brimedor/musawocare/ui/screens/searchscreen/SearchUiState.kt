/*
 * What SearchScreen draws: loadingState picks between the error text and the list of filteredList.
 */
package com.brimedor.musawocare.ui.screens.searchscreen

import com.brimedor.musawocare.data.models.UiProduct
import com.brimedor.musawocare.ui.LoadingState

data class SearchUiState(
    val loadingState: LoadingState,
    val error: String,
    val filteredList: List<UiProduct>
)
