package com.dalvavex.app.models

/**
 * Response for Add to cart
 */
data class AddtocartResponse(
    val data: responsemessage
)
