/*
 * Wraps a signupresponsedata value in a single non-null data property.
 */
package com.dalvavex.app.models

data class SignupResponse(
    val data: signupresponsedata
)
