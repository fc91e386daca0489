/*
 * Wraps a list of CountryCode values in one data property.
 */
package com.dalvavex.app.models

data class CountryCodeResponse(
    val data: List<CountryCode>
)
