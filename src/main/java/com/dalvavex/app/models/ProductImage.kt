/*
 * Ties one image URL to an image id and a variant id.
 */
package com.dalvavex.app.models

data class ProductImage(
    val ImageID: Int,
    val VariantID: Int,
    val ImageURL: String
)
