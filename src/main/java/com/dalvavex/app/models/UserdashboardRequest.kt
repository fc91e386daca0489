/*
 * Carries the UserIds value for a dashboard request as one string.
 */
package com.dalvavex.app.models

data class UserdashboardRequest(
    val UserIds: String
)
