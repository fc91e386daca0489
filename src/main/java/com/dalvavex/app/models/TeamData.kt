/*
 * Pairs one TeamInfo summary with a non-null list of LevelInfo entries.
 */
package com.dalvavex.app.models

data class TeamData(
    val TeamInfo: TeamInfo,
    val LevelInfos: List<LevelInfo>
)
