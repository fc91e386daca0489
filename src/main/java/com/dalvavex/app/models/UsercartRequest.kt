/*
 * Carries the UserIds value for a cart request as one string.
 */
package com.dalvavex.app.models

data class UsercartRequest(
    val UserIds: String
)
