/*
 * Groups a user's detail, dashboard and wallet records into one value.
 */
package com.dalvavex.app.models

data class UserData(
    val UserDetail: UserDetail,
    val Dashboard: Dashboard,
    val UserWallet: UserWallet
)
