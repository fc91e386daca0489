/*
 * Holds dashboard figures as read-only properties: Int user counts (total, active, left, right)
 * and Double amounts for balances, incomes and funds.
 */
package com.dalvavex.app.models

/**
 * As a data class, its equality, hashCode and copy cover every property; none is nullable, so
 * constructing one needs all of them.
 */
data class Dashboard(
    val TotalUser: Int,
    val ActiveUser: Int,
    val TotalLeft: Int,
    val ActiveLeft: Int,
    val TotalRight: Int,
    val ActiveRight: Int,
    val SignupBonus: Double,
    val WalletBalance: Double,
    val ServiceBalance: Double,
    val ShoppinBalance: Double,
    val TotalWithdrawal: Double,
    val TotalIncome: Double,
    val TotalIncome_Today: Double,
    val ReferalIncome: Double,
    val TeamLvelIncome: Double,
    val LeaderShipIncome: Double,
    val DailySponserIncome: Double,
    val DailyRoyalityIncome: Double,
    val MonthlyRoyalityIncome: Double,
    val TeamLvelIncome_Repurchae: Double,
    val LeaderShipIncome_Repurchae: Double,
    val RoyalityCTO_Repurchae: Double,
    val RoyalityTTO_Repurchae: Double,
    val MobileFund: Double,
    val LaptopFund: Double,
    val BikeFund: Double,
    val CarFund: Double,
    val LuxryCarFund: Double,
    val LuxryHouseFund: Double
)
