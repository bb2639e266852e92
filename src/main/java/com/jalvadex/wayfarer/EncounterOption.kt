package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * One choice of an encounter: a roll of [stat] against [difficulty], with an outcome per band.
 */
@Serializable
data class EncounterOption(
    val id: String,
    val label: String,
    val stat: Stat,
    val difficulty: Difficulty,
    val requiresStat: Requirement? = null,
    val requiresTrait: String? = null,
    val success: Outcome,
    val hardWon: Outcome,
    val setback: Outcome,
)
