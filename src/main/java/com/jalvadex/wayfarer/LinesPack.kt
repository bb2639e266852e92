/*
 * Serializable bundle of text lines; every field defaults to empty, so input missing any key still
 * deserializes.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class LinesPack(
    val digests: List<String> = emptyList(),
    val closings: List<String> = emptyList(),
    val onboarding: Map<String, String> = emptyMap(),
)
