/*
 * What ArticleScreen draws: loadingState picks the branch, and error or articles supplies its
 * content.
 */
package com.brimedor.musawocare.ui.screens.articlescreen

import com.brimedor.musawocare.data.models.UiArticle
import com.brimedor.musawocare.ui.LoadingState

data class ArticleUiState(
    val loadingState: LoadingState,
    val error: String,
    val articles: List<UiArticle>
)
