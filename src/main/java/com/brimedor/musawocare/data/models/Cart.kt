package com.brimedor.musawocare.data.models

/**
 * Represents the current shopping cart state of a user.
 * Contains a list of [CartItem]s and tracks the postResult of a checkout operation.
 */
data class Cart(
    val items: List<CartItem> = emptyList(),
    val postResult: CartPostResult = CartPostResult(status = "uninitialized")
) {
    // ── DERIVED ──────────────────────────────────────────────────────────

    /** Sum of all line totals in the cart. */
    val total: Double get() = items.sumOf { it.lineTotal }

    // ── OPERATIONS ───────────────────────────────────────────────────────

    /**
     * Adds a product to the cart or updates its quantity if it already exists.
     * @param product The new [CartItem] to add.
     * @return A new [Cart] instance with the updated items.
     */
    fun add(product: CartItem): Cart {
        val updatedItems = if (items.any { it.slug == product.slug }) {
            items.map {
                if (it.slug == product.slug) {
                    it.copy(quantity = it.quantity + product.quantity)
                } else {
                    it
                }
            }
        } else {
            items + product
        }
        return copy(items = updatedItems)
    }

    /**
     * Removes a product line item from the cart by its product slug.
     * @param slug The product slug to be removed.
     * @return A new [Cart] instance with the item removed.
     */
    fun removeItem(slug: String): Cart = copy(items = items.filterNot { it.slug == slug })

    /**
     * Updates the quantity of a product in the cart. If the new quantity is 0 or less, the item is removed.
     * @param slug The product slug to update.
     * @param delta The change in quantity (+1 to increase, -1 to decrease).
     * @return A new [Cart] instance with updated quantities.
     */
    fun updateQuantity(slug: String, delta: Int): Cart = copy(
        items = items.mapNotNull { item ->
            if (item.slug == slug) {
                val newQty = item.quantity + delta
                if (newQty > 0) item.copy(quantity = newQty) else null
            } else {
                item
            }
        }
    )

    /**
     * Removes all items from the cart.
     * @return A cleared [Cart] instance.
     */
    fun clear(): Cart = Cart()
}
