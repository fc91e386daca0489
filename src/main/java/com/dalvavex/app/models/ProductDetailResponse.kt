/*
 * Wraps a single ProductDetail in a non-null data property.
 */
package com.dalvavex.app.models

data class ProductDetailResponse(
    val data: ProductDetail
)
