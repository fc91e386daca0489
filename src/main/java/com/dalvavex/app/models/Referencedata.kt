/*
 * Holds a user ID and full name with an integer status and message.
 */
package com.dalvavex.app.models

data class Referencedata(
    val UserId: String,
    val FullName: String,
    val Result_status: Int,
    val Msg: String
)
