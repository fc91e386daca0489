/*
 * Wraps a CartData value in a single data field.
 */
package com.dalvavex.app.models

data class UsercartResponse(
    val data: CartData
)
