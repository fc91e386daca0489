/*
 * Carries a status code and message, with a userLoginDetail that may be null.
 */
package com.dalvavex.app.models

data class LoginData(
    val resultStatus: Int,
    val msg: String,
    val userLoginDetail: userLoginDetail?

)
