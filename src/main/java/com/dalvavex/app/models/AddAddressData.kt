/*
 * Carries an add-address reply: status code, message, and nullable error text and login ID.
 */
package com.dalvavex.app.models

data class AddAddressData(
    val result_status: Int,
    val msg: String,
    val error_message: String?,
    val loginId: String?
)
