/*
 * Gson maps the reply of getArticles into a status string, an error string and a list of UiArticle
 * entries.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class ArticleResponse(
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String,
    @SerializedName("articles") val articles: List<UiArticle>
)
