/*
 * Wraps a list of Product values in a data property.
 */
package com.dalvavex.app.models

data class ProductResponse(
    val data: List<Product>
)
