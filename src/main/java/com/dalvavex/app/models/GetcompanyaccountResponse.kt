/*
 * Wraps a list of PaymentAccount entries under the single field data.
 */
package com.dalvavex.app.models

data class GetcompanyaccountResponse(
    val `data`: List<PaymentAccount>
)
