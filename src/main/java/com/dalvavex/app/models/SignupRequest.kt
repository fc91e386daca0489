/*
 * Holds the name, email, phone, password, referral code and other strings given at signup.
 */
package com.dalvavex.app.models

/**
 * Every property is a var, so values can be reassigned after construction.
 */
data class SignupRequest(
    var FullName: String,
    var EmailId: String,
    var CountryCode: String,
    var PhoneNumber: String,
    var Password: String,
    var ReferralCode: String,
    var Place: String,
    var ActivationCode: String,
    var RegBy: String
)
