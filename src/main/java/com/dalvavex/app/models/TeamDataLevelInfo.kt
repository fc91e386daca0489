/*
 * Holds TeamMember records in a single list, which may be empty.
 */
package com.dalvavex.app.models

data class TeamDataLevelInfo(
    val LevelInfosRecord: List<TeamMember>
)
