/*
 * Describes one member row; data-class equality compares all twelve fields, including the numeric
 * Sno, Lvl and PacId.
 */
package com.dalvavex.app.models

data class TeamMember(
    val Sno: Int,
    val Lvl: Int,
    val PacId: Int,
    val LvlName: String,
    val UserStatus: String,
    val ActiveStatus: Int,
    val UserName: String,
    val UserCode: String,
    val Mobile: String,
    val SponserName: String,
    val SponserCode: String,
    val PackageName: String
)
