/*
 * Serializable outcome record for an encounter; optionId and die may be null.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Resolution(
    val encounterId: String,
    val optionId: String?,
    val band: Band,
    val die: Int?,
    val atEpochMs: Long,
)
