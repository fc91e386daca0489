/*
 * Describes one account by id, name, detail text, QR path, integer Status and OnDate string.
 */
package com.dalvavex.app.models

data class PaymentAccount(
    val AccId: Int,
    val AccName: String,
    val AccDetail: String,
    val AccQrPath: String,
    val Status: Int,
    val OnDate: String
)
