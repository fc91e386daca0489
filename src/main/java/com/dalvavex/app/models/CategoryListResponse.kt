/*
 * Wraps CategoryItem records in one data list, which may be empty.
 */
package com.dalvavex.app.models

data class CategoryListResponse(
    val data: List<CategoryItem>
)
