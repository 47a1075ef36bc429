package com.brimedor.musawocare.ui.quill2annotatedstring

import com.google.gson.annotations.SerializedName

/**
 * Quill Attributes
 */
data class QuillAttributes(
    @SerializedName("bold")
    val bold: Boolean? = null,

    @SerializedName("italic")
    val italic: Boolean? = null,

    @SerializedName("underline")
    val underline: Boolean? = null,

    @SerializedName("strike")
    val strike: Boolean? = null,

    @SerializedName("link")
    val link: String? = null,

    @SerializedName("color")
    val color: String? = null, // Format: #AARRGGBB, #RRGGBB

    @SerializedName("background")
    val background: String? = null // Format: #AARRGGBB, #RRGGBB
)
