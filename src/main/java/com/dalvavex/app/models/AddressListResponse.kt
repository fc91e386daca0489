/*
 * Wraps Address records in a non-null data list, which may be empty.
 */
package com.dalvavex.app.models

data class AddressListResponse(
    val data: List<Address>
)
