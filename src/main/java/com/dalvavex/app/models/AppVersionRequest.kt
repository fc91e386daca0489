package com.dalvavex.app.models

/**
 * Request for App Version
 */
data class AppVersionRequest(
    val App_Ver: Double
)
