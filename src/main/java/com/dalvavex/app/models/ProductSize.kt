/*
 * Pairs a size id and size name with a variant id.
 */
package com.dalvavex.app.models

data class ProductSize(
    val VariantID: Int,
    val SizeID: Int,
    val SizeName: String
)
