package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * Everything that needs to survive being closed is here.
 */
@Serializable
data class GameState(
    val schema: Int = 1,
    val playerName: String = "",
    val startedAtEpochMs: Long = 0,
    val savedAtEpochMs: Long = 0,
    val seed: Long = 0,

    // ── Progression ──
    val stats: Map<Stat, Int> = Stat.entries.associateWith { 3 },
    val statProgress: Map<Stat, Int> = Stat.entries.associateWith { 0 },
    val posture: Posture = Posture.ENDURE,

    // ── The working numbers ──
    val waymarks: Int = 0,
    val waymarksTotal: Int = 90,
    val candlesRemaining: Int = 3,
    val candlesTotal: Int = 3,
    val conditions: List<String> = emptyList(),
    val traits: List<String> = emptyList(),
    val conditionedWaymarks: Int = 0,
    val blessingCharge: Boolean = false,

    // ── Session bookkeeping ──
    val sessionDayKey: String = "",
    val resolvedEncounterIds: List<String> = emptyList(),
    val currentEncounterId: String? = null,
    val journal: List<JournalEntry> = emptyList(),
    val resolutions: List<Resolution> = emptyList(),
    val sessionActive: Boolean = true,
    val completed: Boolean = false,

    // ── Local settings (quiet window, in minutes after midnight) ──
    val quietStartMinutes: Int = 21 * 60,
    val quietEndMinutes: Int = 8 * 60,
    val notificationsEnabled: Boolean = false,
)
