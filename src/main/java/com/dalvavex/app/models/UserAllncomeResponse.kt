package com.dalvavex.app.models

/**
 * Wraps the income payload for a period; its Dashboard holds the figures.
 */
data class UserAllncomeResponse(
    val data: DashboardData
)
