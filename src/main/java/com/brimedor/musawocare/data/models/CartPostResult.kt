package com.brimedor.musawocare.data.models

/**
 * Represents the outcome of an attempt to post a cart to the server backend.
 * @property status Post state, "uninitialized" until a post has been made.
 * @property error The error message returned by the server if the operation failed.
 * @property saleId The ID of the sale formed.
 */
data class CartPostResult(
    val status: String = "uninitialized",
    val error: String = "",
    val saleId: String = ""
)
