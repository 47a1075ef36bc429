/*
 * Checks the Cart rules: adding the same slug merges quantities (2 + 1 = 3), giving a total of 3 ×
 * 8,000 + 3 × 1,000 = 27,000. Each call returns a new cart, so cart itself stays unchanged for the
 * later assertions.
 */
package com.brimedor.musawocare

import com.brimedor.musawocare.data.models.Cart
import com.brimedor.musawocare.data.models.CartItem
import org.junit.Assert.assertEquals
import org.junit.Test

class CartTest {
    private val syrup = CartItem("Syrup", "syrup", 2, "bottle", 8000.0)
    private val ors = CartItem("ORS", "ors", 3, "sachet", 1000.0)

    @Test
    fun cartRules() {
        val cart = Cart().add(syrup).add(ors).add(syrup.copy(quantity = 1))
        assertEquals(listOf(3, 3), cart.items.map { it.quantity })
        assertEquals(27000.0, cart.total, 0.0)
        // updateQuantity adds a delta: -3 takes the ors line from 3 to 0, which removes it, while
        // +1 gives 4.
        assertEquals(listOf("syrup"), cart.updateQuantity("ors", -3).items.map { it.slug })
        assertEquals(4, cart.updateQuantity("ors", 1).items.last().quantity)
        assertEquals(listOf("ors"), cart.removeItem("syrup").items.map { it.slug })
        assertEquals(Cart(), cart.clear())
    }
}
