/*
 * Serializable condition definition; omitted optional fields decode as null, and clearsAtRest
 * decodes as false.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class ConditionDef(
    val id: String,
    val name: String,
    val epitaphLine: String? = null,
    val paceMultiplier: Double? = null,
    val checkModifier: ConditionCheckModifier? = null,
    val clearsAtRest: Boolean = false
)
