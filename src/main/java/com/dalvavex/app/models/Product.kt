/*
 * Holds one product record as an immutable value; ProductName is its only non-null text field, so
 * every other string needs a null check.
 */
package com.dalvavex.app.models

/**
 * Generated equals and hashCode compare all constructor properties, so products differing in any
 * field, even ImageURL, are unequal.
 */
data class Product(
    val ProductID: Int,
    val ProductCode: String?,
    val ProductSKUCode: String?,
    val ProductUnit: String?,
    val ProductName: String,
    val StockQuantity: Int,
    val Page: Int,
    val CreateDate: String?,
    val Status: Int,
    val ProductPrice: Double,
    val ProductDiscount: Double,
    val DiscountedPrice: Double,
    val BusinessVolume: Double,
    val PointVolume: Double,
    val Rating: Double,
    val Seller: String?,
    val CategoryID: Int,
    val MainCatagoryName: String?,
    val CatagoryName: String?,
    val ShortName: String?,
    val Category: String?,
    val SizeID: Int,
    val SizeName: String?,
    val ColorID: Int,
    val ColorName: String?,
    val ColorCode: String?,
    val ImageID: Int,
    val ImageDisc: String?,
    val ImageURL: String?,
    val LinkURL: String?,
    val PrimeryImageURL: String?,
    val SecondaryImageURL: String?
)
