package com.brimedor.musawocare.data.models

/**
 * Represents a single line item in a user's shopping cart.
 *
 * @param name Display name of the product.
 * @param slug Unique identifier of the product.
 * @param quantity The quantity of the product added.
 * @param sku Stock keeping unit code.
 * @param price Unit price of the product.
 */
data class CartItem(
    val name: String,
    val slug: String,
    val quantity: Int,
    val sku: String,
    val price: Double
) {
    /** Calculates the quantity * price. */
    val lineTotal: Double get() = quantity * price
}
