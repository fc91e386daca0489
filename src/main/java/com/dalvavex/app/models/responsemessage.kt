/*
 * Status code, two message strings and a loginId typed Any, requiring casts.
 */
package com.dalvavex.app.models

data class responsemessage(

    val result_status: Int,
    val msg: String,
    val error_message: String,
    val loginId: Any
)
