/*
 * Wraps the combined UserData record in a single data field.
 */
package com.dalvavex.app.models

data class UserdashboardResponse(
    val data: UserData
)
