/*
 * Holds category and subcategory IDs with a page number and page size.
 */
package com.dalvavex.app.models

data class ProductsRequest(
    val CategoryID: String,
    val SubCategoryID: String,
    val page: Int,
    val pageSize: Int
)
