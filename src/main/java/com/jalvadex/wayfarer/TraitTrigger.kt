/*
 * Holds a serializable trigger: a required kind plus optional, null-defaulted parameters.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding accept input that omits any field except kind.
 */
@Serializable
data class TraitTrigger(
    val kind: String,
    val stat: Stat? = null,
    val tier: String? = null,
    val count: Int? = null,
    val tag: String? = null,
    val steps: Int? = null,
    val leg: String? = null,
    val other: String? = null,
)
