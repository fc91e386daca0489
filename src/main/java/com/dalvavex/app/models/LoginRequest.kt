/*
 * Pairs an EmailId and a Password; as a data class, instances compare by value.
 */
package com.dalvavex.app.models

data class LoginRequest(
    val EmailId: String,
    val Password: String
)
