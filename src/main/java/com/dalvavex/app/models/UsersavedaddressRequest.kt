/*
 * Holds a mutable user-IDs string paired with an integer address ID.
 */
package com.dalvavex.app.models

data class UsersavedaddressRequest(
    var UserIDs: String,
    var AddressID: Int,
)
