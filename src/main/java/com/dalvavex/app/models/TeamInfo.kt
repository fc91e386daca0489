/*
 * Groups user ids, status, message and counts; the three totals are never checked against each
 * other.
 */
package com.dalvavex.app.models

data class TeamInfo(
    val UserId: Int,
    val UserIds: String,
    val Status: Int,
    val Message: String,
    val Result_status: Int,
    val Total_user: Int,
    val Total_active: Int,
    val Total_deactive: Int
)
