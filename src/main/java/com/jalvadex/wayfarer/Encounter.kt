/*
 * Describes one encounter as plain serializable data (placement, weighting, texts, options and an
 * automatic outcome) with no behaviour of its own.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * On decoding, fields with defaults may be missing from the input, but a missing id, kind, region,
 * pingLine, sceneText, options or autoResolve makes decoding fail.
 */
@Serializable
data class Encounter(
    val schema: Int = 1,
    val id: String,
    val kind: String,
    val region: String,
    val atWaymark: Int? = null,
    val weight: Int = 1,
    val once: Boolean = true,
    val tags: List<String> = emptyList(),
    val minScalingTier: Int = 0,
    val requiresTrait: String? = null,
    val pingLine: String,
    val sceneText: String,
    val veilText: String? = null,
    val options: List<EncounterOption>,
    val autoResolve: Outcome
)
