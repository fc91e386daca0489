/*
 * Carries a product id as a String, while ProductDetail stores it as an Int.
 */
package com.dalvavex.app.models

data class ProductdetailRequest (
    val ProductId:String

)
