/*
 * Carries the UserIds value for a team request as one string.
 */
package com.dalvavex.app.models

data class UserTeamRequest(
    val UserIds: String
)
