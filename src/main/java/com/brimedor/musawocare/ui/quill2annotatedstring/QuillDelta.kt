package com.brimedor.musawocare.ui.quill2annotatedstring

import com.google.gson.annotations.SerializedName

/**
 * Container for Quill operations array
 */
data class QuillDelta(
    @SerializedName("ops")
    val ops: List<QuillOp>?
)
