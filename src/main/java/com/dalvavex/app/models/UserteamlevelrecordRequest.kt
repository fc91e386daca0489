/*
 * Immutable pair of a user-IDs string and a level stored as text.
 */
package com.dalvavex.app.models

data class UserteamlevelrecordRequest(
    val UserIds: String,
    val Level: String
)
