/*
 * Holds one user's profile as sixteen string fields, covering sponsor, contact, rank, KYC status
 * and activation date, with dates and statuses kept as unparsed text.
 */
package com.dalvavex.app.models

data class UserDetail(
    val SponserCode: String,
    val SponserName: String,
    val UserCode: String,
    val UserName: String,
    val UserEmail: String,
    val Country: String,
    val ProfilePath: String,
    val PhoneNumber: String,
    val CreatedOn: String,
    val Place: String,
    val Status: String,
    val KycStatus: String,
    val RankName: String,
    val Reward: String,
    val PacName: String,
    val ActivationDate: String
)
