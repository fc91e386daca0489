/*
 * Holds the returned CategoryItem list in one non-null data property.
 */
package com.dalvavex.app.models

data class SubcategoryListResponse(
    val data: List<CategoryItem>
)
