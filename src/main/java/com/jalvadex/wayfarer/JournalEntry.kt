/*
 * Serializable journal record pairing an epoch-millisecond timestamp with a kind label and text.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class JournalEntry(
    val atEpochMs: Long,
    val kind: String,
    val text: String,
)
