/*
 * Wraps a TeamData value in a single data field.
 */
package com.dalvavex.app.models

data class UserTeamDataResponse(
    val data: TeamData
)
