/*
 * Immutable category record with integer ids, status and CatIdRef, plus three name strings.
 */
package com.dalvavex.app.models

data class CategoryItem(
    val CategoryID: Int,
    val CategoryType: String,
    val CatagoryName: String,
    val ShortName: String,
    val Status: Int,
    val CatIdRef: Int
)
