package com.dalvavex.app.models

/**
 * Wraps the login payload under one non-null data property.
 */
data class LoginResponse(
    val data: LoginData
)
