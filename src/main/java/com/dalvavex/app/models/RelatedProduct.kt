/*
 * Holds one product's identity, pricing, volumes, stock, rating and two image URLs as immutable
 * values.
 */
package com.dalvavex.app.models

/**
 * Description alone is nullable; every other property must be non-null.
 */
data class RelatedProduct(
    val ProductID: Int,
    val ProductCode: String,
    val ProductName: String,
    val Description: String?,
    val ProductPrice: Double,
    val ProductDiscount: Double,
    val DiscountedPrice: Double,
    val BusinessVolume: Double,
    val PointVolume: Double,
    val StockQuantity: Int,
    val Rating: Double,
    val ReviewCount: Int,
    val PrimeryImageURL: String,
    val SecondaryImageURL: String
)
