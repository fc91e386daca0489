/*
 * Holds one product's full detail: prices, volumes, stock, rating, color and size visibility
 * settings, image URLs, and lists of images, colors, sizes and related products.
 */
package com.dalvavex.app.models

/**
 * Description is the only nullable property, and as a data class it gets value-based equals,
 * hashCode and copy.
 */
data class ProductDetail(
    val ProductID: Int,
    val Product_ID:Int,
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
    val Color_visible: String,
    val Color_vis_status: Int,
    val Size_visible: String,
    val Size_vis_status: Int,
    val ReviewCount: Int,
    val PrimeryImageURL: String,
    val SecondaryImageURL: String,
    val ProductImages: List<ProductImage>,
    val ProductColor: List<ProductColor>,
    val ProductSize: List<ProductSize>,
    val RelatedProducts: List<RelatedProduct>
)
