/*
 * Wraps one Referencedata value under a single non-null data property.
 */
package com.dalvavex.app.models

data class ReferenceNameResponse(val data: Referencedata)
