/*
 * Holds an immutable address record with contact, location and two integer status fields, where
 * UserID and UserIds are separate nullable properties.
 */
package com.dalvavex.app.models

data class Address(
    val AddressID: Int,
    val UserID: String?,
    val UserIds: String?,
    val FullName: String,
    val PhoneNumber: String,
    val AlternateNumber: String,
    val AddressType: String,
    val Address: String,
    val AddressArea: String,
    val NearBy: String,
    val ZipCode: String,
    val City: String,
    val State: String,
    val Country: String,
    val Status: Int,
    val PrimeryAddrStatus: Int
)
