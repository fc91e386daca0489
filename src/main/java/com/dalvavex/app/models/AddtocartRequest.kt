/*
 * Immutable payload holding a user string with product, color, size, quantity and status integers.
 */
package com.dalvavex.app.models

data class AddtocartRequest(
    val UserIDs: String,
    val ProductID: Int,
    val ColorId: Int,
    val SizeId: Int,
    val Quantity: Int,
    val Status: Int
)
