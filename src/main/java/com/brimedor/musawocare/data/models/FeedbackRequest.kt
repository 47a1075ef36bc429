package com.brimedor.musawocare.data.models

import com.google.gson.annotations.SerializedName

/**
 * feedbackType is "read" or "like"; itemId is the product's slug.
 */
data class FeedbackRequest(
    @SerializedName("feedback_type") val feedbackType: String,
    @SerializedName("item_id") val itemId: String
)
