/*
 * Immutable record of twelve non-null String fields about one user; even CreatedOn and
 * ActivationStatus are kept as text.
 */
package com.dalvavex.app.models

data class userLoginDetail(
    val UserId: String,
    val UserCode: String,
    val FullName: String,
    val EmailId: String,
    val Country:String,
    val ProfilePath: String,
    val PhoneNumber: String,
    val CreatedOn: String,
    val Place:String,
    val ActivationStatus: String,
    val SponserCode: String,
    val SponserName: String
)
