/*
 * Wraps a TeamDataLevelInfo in data, which adds one level of nesting.
 */
package com.dalvavex.app.models

data class TeamDataContainer(
    val data: TeamDataLevelInfo
)
