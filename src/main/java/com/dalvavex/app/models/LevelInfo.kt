/*
 * Holds user counts for level Lvl: total, active and deactive users.
 */
package com.dalvavex.app.models

data class LevelInfo(
    val Lvl: Int,
    val TotalUser: Int,
    val TotalActive: Int,
    val TotalDeactive: Int
)
