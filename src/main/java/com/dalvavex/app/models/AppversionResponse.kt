package com.dalvavex.app.models

/**
 * Response for App Version
 */
data class AppversionResponse(
    val data: List<DataItem>
)
