/*
 * Cart summary holding the item count, price, amount and discount totals, plus the item list.
 */
package com.dalvavex.app.models

data class CartData(
    val ItemCount: Int,
    val TotalPrice: Double,
    val TotalAmount:Double,
    val TotalDiscount: Double,
    val Items: List<CartItem>
)
