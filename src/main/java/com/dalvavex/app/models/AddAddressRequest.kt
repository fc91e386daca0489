/*
 * Groups the user, contact, location and two integer status fields of an address request, and
 * every property is mutable after construction.
 */
package com.dalvavex.app.models

data class AddAddressRequest(
    var UserIDs: String,
    var AddressID: Int,
    var FullName: String,
    var PhoneNumber: String,
    var AddressType: String,
    var Address: String,
    var ZipCode: String,
    var City: String,
    var State: String,
    var Country: String,
    var Status: Int,
    var PrimeryAddrStatus: Int
)
