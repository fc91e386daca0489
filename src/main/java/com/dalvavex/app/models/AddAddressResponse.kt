/*
 * Wraps a single non-null AddAddressData object under a data property.
 */
package com.dalvavex.app.models

data class AddAddressResponse(
    val data: AddAddressData
)
