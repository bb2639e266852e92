/*
 * Serializable effect record; decoding requires only type, other fields default to null.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Effect(
    val type: String,
    val stat: Stat? = null,
    val id: String? = null,
    val tag: String? = null,
    val delta: Int? = null,
    val amount: Int? = null,
)
