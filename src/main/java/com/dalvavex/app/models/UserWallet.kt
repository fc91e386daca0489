/*
 * Holds five wallet balances for a user, each as a Double.
 */
package com.dalvavex.app.models

data class UserWallet(
    val MainWallet: Double,
    val ServiceWallet: Double,
    val RepurchaseWallet: Double,
    val CashbackShopingWallet: Double,
    val SignupBonusWallet: Double
)
