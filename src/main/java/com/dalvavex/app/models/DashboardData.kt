/*
 * Groups three nullable parts; UserDetail and UserWallet accept any value.
 */
package com.dalvavex.app.models

data class DashboardData(
    val UserDetail: Any?,
    val Dashboard: Dashboardincome?,
    val UserWallet: Any?)
