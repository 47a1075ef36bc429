/*
 * Holds one Quill operation: inserted text plus its optional formatting attributes.
 */
package com.brimedor.musawocare.ui.quill2annotatedstring

import com.google.gson.annotations.SerializedName

data class QuillOp(
    @SerializedName("insert")
    val insert: String?,

    @SerializedName("attributes")
    val attributes: QuillAttributes?
)
