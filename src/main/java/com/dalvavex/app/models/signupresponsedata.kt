/*
 * Same fields as responsemessage, except loginId is typed String, not Any.
 */
package com.dalvavex.app.models

data class signupresponsedata(
    val result_status: Int,
    val msg: String,
    val error_message: String,
    val loginId: String
)
