/*
 * Carries one non-null CategoryID, which is held as text rather than as a number.
 */
package com.dalvavex.app.models

data class SubcategorylistRequest(
    val CategoryID: String
)
