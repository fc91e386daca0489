/*
 * One cart line. Quantity is its only var, so it alone can change after construction, while
 * StockQuantity stays fixed.
 */
package com.dalvavex.app.models

/**
 * Prices and volumes are Doubles, and this class does not check DiscountedPrice against
 * ProductPrice or ProductDiscount.
 */
data class CartItem(
    val CartItemID: Int,
    val ProductID: Int,
    var Quantity: Int,
    val StockQuantity: Int,
    val ProductCode: String,
    val ProductName: String,
    val ProductPrice: Double,
    val ProductDiscount: Double,
    val DiscountedPrice: Double,
    val BusinessVolume: Double,
    val PointVolume: Double,
    val PrimeryImageURL: String
)
