/*
 * Integer ID paired with a string Value. Data class equality makes instances equal when both
 * fields match.
 */
package com.dalvavex.app.models

data class CountryCode(
    val ID: Int,
    val Value: String
)
