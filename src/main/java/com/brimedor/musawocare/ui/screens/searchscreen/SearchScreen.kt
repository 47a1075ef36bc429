/*
 * Keeps the query in local state and calls quickSearch on every change of the text; results come
 * back through the view model's search state. An error state replaces the list with its message.
 * Every other state, loading included, lists whatever filteredList holds. Tapping a row hands that
 * UiProduct to the caller.
 */
package com.brimedor.musawocare.ui.screens.searchscreen

import android.app.Application
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.data.models.UiProduct
import com.brimedor.musawocare.formatCurrencyNoDecimals
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.components.BackTopAppBar
import com.brimedor.musawocare.ui.LoadingState

/**
 * Each change of the query asks the backend's quick search again; the newest answer is listed.
 */
@Composable
fun SearchScreen(
    viewModel: DagalaVM,
    application: Application,
    onNavigateUp: () -> Unit,
    onSearchItemClick: (UiProduct) -> Unit
) {
    val searchState by viewModel.searchUiState.collectAsStateWithLifecycle()
    // The query is remembered only in this composition and starts empty again on a new visit.
    // searchState belongs to the view model, so it may still hold earlier results.
    var query by remember { mutableStateOf("") }
    Scaffold(topBar = { BackTopAppBar("Search", onNavigateUp) }) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding)) {
            // The field updates its own text before starting the search, and an empty text is
            // passed to quickSearch like any other query.
            OutlinedTextField(
                value = query,
                onValueChange = {
                    query = it
                    viewModel.quickSearch(it)
                },
                label = { Text("Search products") },
                modifier = Modifier.fillMaxWidth().padding(8.dp)
            )
            if (searchState.loadingState == LoadingState.CompletedError) {
                Text(searchState.error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(8.dp))
            } else {
                LazyColumn {
                    items(searchState.filteredList) { product ->
                        Column(modifier = Modifier.fillMaxWidth().clickable { onSearchItemClick(product) }.padding(12.dp)) {
                            Text(product.name, fontWeight = FontWeight.Bold)
                            // price is already a String, so it is formatted directly, while
                            // CartScreen has to convert its numbers to text first.
                            Text("UGX " + product.price.formatCurrencyNoDecimals())
                        }
                    }
                }
            }
        }
    }
}
