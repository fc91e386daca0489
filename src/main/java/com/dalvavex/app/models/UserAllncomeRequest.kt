/*
 * Carries UserIds and a date range, all three as strings with no format check.
 */
package com.dalvavex.app.models

data class UserAllncomeRequest(
    val UserIds: String,
    val StartDate: String,
    val EndDate: String
)
