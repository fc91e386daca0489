/*
 * Immutable record whose four fields, unlike Product's colour fields, are non-null.
 */
package com.dalvavex.app.models

data class ProductColor(
    val VariantID: Int,
    val ColorID: Int,
    val ColorName: String,
    val ColorCode: String
)
