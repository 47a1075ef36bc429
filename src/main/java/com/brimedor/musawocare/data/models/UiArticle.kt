/*
 * One article's title and content as Gson reads them; ArticleScreen shows both.
 */
package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

data class UiArticle(
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String
)
