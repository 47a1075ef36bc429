/*
 * Watches the login state and, once it is LoggedIn, asks the view model to fetch articles with the
 * stored web token. The article state then decides what the list shows. On success each title is
 * shown in bold above its content. On error the message is shown in the error colour. Any other
 * loading state shows a spinner.
 */
package com.brimedor.musawocare.ui.screens.articlescreen

import android.app.Application
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brimedor.musawocare.data.models.UserCredsUiState
import com.brimedor.musawocare.ui.DagalaVM
import com.brimedor.musawocare.ui.components.BackTopAppBar
import com.brimedor.musawocare.ui.LoadingState

/**
 * The health and wellness articles that the backend serves to the logged-in user.
 */
@Composable
fun ArticleScreen(viewModel: DagalaVM, application: Application, onNavigateUp: () -> Unit) {
    val userCredsState by viewModel.userLoggedInUiStateFlow.collectAsStateWithLifecycle()
    val articleState by viewModel.articleUiState.collectAsStateWithLifecycle()
    // The effect is keyed on the login state, so the fetch runs again whenever that state changes,
    // for example from Loading to LoggedIn. Loading and LoggedOut fetch nothing.
    LaunchedEffect(userCredsState) {
        (userCredsState as? UserCredsUiState.LoggedIn)?.let { viewModel.getArticles(it.creds.webToken) }
    }
    Scaffold(topBar = { BackTopAppBar("Health Articles", onNavigateUp) }) { contentPadding ->
        LazyColumn(modifier = Modifier.padding(contentPadding).padding(horizontal = 16.dp)) {
            // The whole list body is one branch of this when, so articles appear only in
            // CompletedSuccess and never next to an error or the spinner.
            when (articleState.loadingState) {
                LoadingState.CompletedSuccess -> items(articleState.articles) { article ->
                    Text(article.title, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
                    Text(article.content)
                }
                LoadingState.CompletedError -> item {
                    Text(articleState.error, color = MaterialTheme.colorScheme.error)
                }
                else -> item { CircularProgressIndicator() }
            }
        }
    }
}
