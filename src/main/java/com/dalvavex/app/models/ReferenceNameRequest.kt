/*
 * Wraps a single referral code string as one immutable value.
 */
package com.dalvavex.app.models

data class ReferenceNameRequest(val ReferalCode: String)
