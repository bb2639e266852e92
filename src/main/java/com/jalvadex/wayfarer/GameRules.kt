/*
 * Holds the game's rules as functions that take a GameState and return an updated copy, so callers
 * store whatever comes back. A day is a local calendar date that starts at the quiet-hours end
 * time rather than at midnight, and candles, conditions and the pending encounter are reset when
 * the stored day key falls behind the current one. A session runs beginSession, then offerNext and
 * resolve in turns, then endSession; resolve spends candles, moves waymarks, applies outcome
 * effects and finally lets unlockTraits raise stats and grant traits. Entry points that can cross
 * a day first call reconcileDay and detect a change by object identity, and savedAtEpochMs is only
 * ever moved forward.
 */
package com.jalvadex.wayfarer

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

object GameRules {
    /**
     * Callers may pass a stat that already includes bonuses. Example with target 8: a total of 8
     * or more is a success, 6 or 7 is hard-won, and 5 or less is a setback.
     */
    fun band(stat: Int, difficulty: Difficulty, die: Int): Band {
        val total = stat + die
        return when {
            total >= difficulty.target -> Band.success
            total >= difficulty.target - 2 -> Band.hardWon
            else -> Band.setback
        }
    }

    // Times before the quiet-hours boundary still belong to the previous day.
    fun sourceDayKey(
        now: Long,
        quietEndMinutes: Int = 480,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): String {
        val instant = Instant.ofEpochMilli(now)
        val local = instant.atZone(zoneId)
        val boundary = boundaryTime(quietEndMinutes)
        // With the default of 480 (08:00), 07:30 on the 5th gives the 4th's key and 09:00 gives
        // the 5th's; the key is an ISO yyyy-MM-dd string.
        val due = instant < boundaryInstant(local.toLocalDate(), boundary, zoneId)
        return (if (due) local.toLocalDate().minusDays(1) else local.toLocalDate()).toString()
    }

    /**
     * Returns the first boundary after now; exactly at the boundary this is tomorrow's, matching
     * sourceDayKey, which already counts that instant as the new day.
     */
    fun nextCandleReset(
        now: Long,
        quietEndMinutes: Int = 480,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): Instant {
        val instant = Instant.ofEpochMilli(now)
        val local = instant.atZone(zoneId)
        val boundary = boundaryTime(quietEndMinutes)

        val today = boundaryInstant(local.toLocalDate(), boundary, zoneId)
        if (instant < today) return today
        return boundaryInstant(local.toLocalDate().plusDays(1), boundary, zoneId)
    }

    /**
     * A reset is due when the stored session day differs from the current day key; the countdown
     * is then zero, and otherwise it is the time left until the next boundary, floored at zero.
     */
    fun candleResetStatus(
        state: GameState,
        now: Long,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): CandleResetStatus {
        val today = sourceDayKey(now, state.quietEndMinutes, zoneId)
        val dueNow = state.sessionDayKey != today
        val resetAt = nextCandleReset(now, state.quietEndMinutes, zoneId)
        val remaining = if (dueNow) Duration.ZERO else Duration.ofMillis((resetAt.toEpochMilli() - now).coerceAtLeast(0L))
        return CandleResetStatus(resetAt, dueNow, remaining)
    }

    /**
     * Out-of-range minutes are clamped, so 1500 becomes 23:59 and negative values become 00:00;
     * 480 gives 08:00.
     */
    private fun boundaryTime(quietEndMinutes: Int): LocalTime {
        val minutes = quietEndMinutes.coerceIn(0, 24 * 60 - 1)
        return LocalTime.of(minutes / 60, minutes % 60)
    }

    /**
     * ZonedDateTime.of moves a local time that falls in a daylight-saving gap later by the gap's
     * length, and in an overlap it uses the earlier offset.
     */
    private fun boundaryInstant(date: LocalDate, time: LocalTime, zoneId: ZoneId): Instant =
        ZonedDateTime.of(date, time, zoneId).toInstant()

    /**
     * Units are truncated, not rounded: 45 s gives "45s", 3599 s gives "59m" and 11130 s gives "3h
     * 5m"; negative durations show "0s".
     */
    fun formatCountdown(remaining: Duration): String {
        val seconds = remaining.seconds.coerceAtLeast(0L)
        if (seconds < 60L) return "${seconds}s"
        val minutes = seconds / 60L
        if (minutes < 60L) return "${minutes}m"
        return "${minutes / 60L}h ${minutes % 60L}m"
    }

    /**
     * True once at least two of the day's candles have been spent.
     */
    fun showVeilText(state: GameState): Boolean = state.candlesTotal - state.candlesRemaining >= 2

    data class CandleResetStatus(
        val resetAt: Instant,
        val dueNow: Boolean,
        val countdown: Duration,
    )

    /**
     * Returns the same instance when nothing changes, and callers compare with !== to detect a
     * rollover. Nothing happens while the clock reads earlier than the last save. A blank day key
     * falls back to the day of the last save, or to now if nothing was saved. On a new day the
     * session stays active only if activateActive is set and it was already active; savedAtEpochMs
     * is left alone.
     */
    private fun reconcileDay(state: GameState, now: Long, content: ContentModel = ContentModel(), activateActive: Boolean = false): GameState {
        if (state.completed || now < state.savedAtEpochMs) return state
        val today = sourceDayKey(now, state.quietEndMinutes)
        val persistedDay = state.sessionDayKey.ifBlank { sourceDayKey(if (state.savedAtEpochMs > 0L) state.savedAtEpochMs else now, state.quietEndMinutes) }
        if (persistedDay == today) return state

        val active = activateActive && state.sessionActive
        return state.copy(
            candlesRemaining = state.candlesTotal,
            conditions = state.conditions.filterNot { content.conditions[it]?.clearsAtRest == true },
            sessionDayKey = today,
            currentEncounterId = null,
            sessionActive = active,
        )
    }

    /**
     * The blank day key is filled in first, so a same-day resume still persists a key. Reconciling
     * with activateActive false means a day change during the absence ends the running session.
     */
    fun resume(state: GameState, now: Long, content: ContentModel = ContentModel()): GameState {
        if (state.completed || now < state.savedAtEpochMs) return state
        val marked = state.copy(
            sessionDayKey = state.sessionDayKey.ifBlank {
                sourceDayKey(if (state.savedAtEpochMs > 0L) state.savedAtEpochMs else now, state.quietEndMinutes)
            },
        )
        val reconciled = reconcileDay(marked, now, content, activateActive = false)
        return reconciled.copy(savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs))
    }

    /**
     * Posture only matters through postureBonus, which adds one to checks on the stat at the same
     * declaration position.
     */
    fun changePosture(state: GameState, posture: Posture, now: Long): GameState =
        state.copy(
            savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
            posture = posture,
            journal = state.journal + JournalEntry(now, "posture", "You take the ${posture.name.lowercase()} posture."),
        )

    /**
     * Throws if no session is active, if the encounter is not the one offered, if a non-wall
     * encounter arrives with no candles, if the option id is unknown or if its requirements are
     * not met.
     */
    fun resolve(
        state: GameState,
        encounter: Encounter,
        optionId: String?,
        now: Long,
        die: DieSource = DeterministicDie,
        content: ContentModel = ContentModel(),
    ): GameState {
        if (state.completed) return state
        val reconciled = reconcileDay(state, now, content)
        // After a rollover the choice is replayed only if the reconciled state still names this
        // encounter; otherwise the reconciled state is returned and the choice is dropped.
        if (reconciled !== state) {
            return if (reconciled.currentEncounterId == encounter.id) {
                resolve(reconciled, encounter, optionId, now, die, content)
            } else reconciled
        }
        check(state.sessionActive && !state.completed && state.currentEncounterId == encounter.id)
        // A null option records a silence: there is no roll, no candle is spent and no waymark is
        // gained, but unlockTraits still runs so silence-based triggers can fire.
        if (optionId == null) {
            val resolved = state.resolvedEncounterIds + encounter.id
            val silence = Resolution(encounter.id, null, Band.silence, null, now)
            val cleared = state.copy(
                savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
                sessionDayKey = state.sessionDayKey.ifBlank { sourceDayKey(now, state.quietEndMinutes) },
                resolvedEncounterIds = resolved,
                currentEncounterId = null,
                journal = state.journal + JournalEntry(now, "decision", encounter.autoResolve.text),
                resolutions = state.resolutions + silence,
            )
            return unlockTraits(cleared, now, content)
        }
        check(state.candlesRemaining > 0 || encounter.kind == "wall")
        val option = encounter.options.first { it.id == optionId }
        option.requiresStat?.let { check(state.stats.getValue(it.stat) >= it.min) }
        option.requiresTrait?.let { check(state.traits.contains(it)) }

        val roll = die.d6(state.seed, encounter.id, option.id)
        val blessing = state.blessingCharge
        // Example: stat 3, matching posture +1, a condition at -1 and a blessing +1 give 4; a roll
        // of 4 against target 8 is then a success.
        val total = state.stats.getValue(option.stat) +
            postureBonus(state.posture, option.stat) +
            conditionModifier(state, option.stat, content) +
            traitContextBonus(state, encounter, option.stat, content) +
            if (blessing) 1 else 0
        val band = band(total, option.difficulty, roll)
        val outcome = when (band) {
            Band.success -> option.success
            Band.hardWon -> option.hardWon
            else -> option.setback
        }
        // The blessing is cleared before effects run, so an outcome that grants blessingCharge
        // re-arms it for the next check.
        val withSpentBlessing = if (blessing) state.copy(blessingCharge = false) else state
        val effected = applyEffects(withSpentBlessing, outcome.effects, band, content)
        // A wall ends the game: no candle is spent, waymarks jump to the total and the session
        // closes. Otherwise one candle is spent (floored at zero), one waymark is gained up to the
        // total, and the session stays active only while candles remain.
        val finalEncounter = encounter.kind == "wall"
        val candlesRemaining = if (finalEncounter) effected.candlesRemaining
            else (effected.candlesRemaining - 1).coerceAtLeast(0)
        val resolved = effected.resolvedEncounterIds + encounter.id
        // conditionedWaymarks counts non-final steps taken while holding a condition after
        // effects, and the waymarksWithCondition trigger reads it.
        val next = effected.copy(
            savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
            waymarks = if (finalEncounter) effected.waymarksTotal else (effected.waymarks + 1).coerceAtMost(effected.waymarksTotal),
            candlesRemaining = candlesRemaining,
            conditionedWaymarks = if (!finalEncounter && effected.conditions.isNotEmpty()) effected.conditionedWaymarks + 1 else effected.conditionedWaymarks,
            sessionDayKey = sourceDayKey(now.coerceAtLeast(state.savedAtEpochMs), state.quietEndMinutes),
            resolvedEncounterIds = resolved,
            currentEncounterId = null,
            journal = effected.journal + JournalEntry(now, "decision", "You chose “${option.label}”. ${outcome.text}"),
            resolutions = effected.resolutions + Resolution(encounter.id, option.id, band, roll, now),
            sessionActive = !finalEncounter && candlesRemaining > 0,
            completed = finalEncounter,
        )
        return unlockTraits(next, now, content)
    }

    /**
     * The state is reconciled with activateActive so a session running across the boundary
     * continues with fresh candles. The recursive call reconciles again, but by then the key
     * matches and the same instance comes back. Candle count is not checked here.
     */
    fun offerNext(state: GameState, encounters: List<Encounter>, now: Long, content: ContentModel = ContentModel()): GameState {
        if (state.completed) return state
        val reconciled = reconcileDay(state, now, content, activateActive = true)
        if (reconciled !== state) return offerNext(reconciled, encounters, now, content)
        if (!reconciled.sessionActive || reconciled.currentEncounterId != null) return reconciled
        // At the last waymark only walls qualify. Before that, pool encounters qualify, and
        // waypoints qualify once their atWaymark is reached; a waypoint with a null atWaymark
        // never qualifies. Only the cloister region is used, and encounters that require a trait
        // need it to be held.
        val atLastWaymark = state.waymarks >= state.waymarksTotal
        val eligible = encounters.filter { it.region == "cloister" && (it.requiresTrait == null || state.traits.contains(it.requiresTrait)) }
        val unresolved = eligible.filter { !state.resolvedEncounterIds.contains(it.id) && if (atLastWaymark) it.kind == "wall" else it.kind == "pool" || (it.kind == "waypoint" && (it.atWaymark ?: Int.MAX_VALUE) <= state.waymarks) }
        // With nothing unresolved, already resolved pool encounters (at the last waymark, a wall met
        // in silence) may repeat; sorting by id makes the pick depend only on seed and resolution count.
        val candidates = unresolved.ifEmpty { eligible.filter { it.kind == if (atLastWaymark) "wall" else "pool" } }.sortedBy { it.id }
        // Example: seed 7 with 3 resolutions and 4 candidates gives index 10 mod 4 = 2, the third
        // candidate by id. floorMod keeps negative seeds in range. With no candidates the state is
        // returned unchanged.
        val next = (if (candidates.isEmpty()) null else candidates[Math.floorMod(state.seed + state.resolvedEncounterIds.size, candidates.size)])
            ?: return state
        return state.copy(
            savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
            currentEncounterId = next.id,
            journal = state.journal + JournalEntry(now, "ping", next.pingLine),
        )
    }

    /**
     * The closing line is picked by seed plus journal length, with a fixed line when content
     * supplies none. No day reconciliation happens here.
     */
    fun endSession(state: GameState, now: Long, content: ContentModel = ContentModel()): GameState {
        if (!state.sessionActive) return state
        val closing = if (content.lines.closings.isEmpty()) "You set the candle down. The road will be here when you return."
            else content.lines.closings[Math.floorMod(state.seed + state.journal.size, content.lines.closings.size)]
        return state.copy(
            savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
            sessionActive = false,
            currentEncounterId = null,
            journal = state.journal + JournalEntry(now, "closing", closing),
        )
    }

    /**
     * Reconciles first, then reruns on the result. On the same day the remaining candles carry
     * over, and with none left no session starts; on a new day all candles are lit. Rest-clearing
     * conditions are removed in both cases.
     */
    fun beginSession(state: GameState, now: Long, content: ContentModel = ContentModel()): GameState {
        if (state.completed) return state
        val reconciled = reconcileDay(state, now, content)
        if (reconciled !== state) return beginSession(reconciled, now, content)
        // A clock earlier than the last save keeps the saved day, so winding it back can't refill candles.
        val day = sourceDayKey(now.coerceAtLeast(state.savedAtEpochMs), state.quietEndMinutes)
        val continuing = state.sessionDayKey.isNotBlank() && state.sessionDayKey == day
        if (continuing && state.candlesRemaining <= 0) return state
        val lit = if (continuing) state.candlesRemaining else state.candlesTotal
        val digest = if (content.lines.digests.isEmpty()) "The halls have shifted while you rested. Nothing was lost in your absence."
            else content.lines.digests[Math.floorMod(state.seed + state.journal.size, content.lines.digests.size)]
        return state.copy(
            savedAtEpochMs = now.coerceAtLeast(state.savedAtEpochMs),
            candlesRemaining = lit,
            conditions = state.conditions.filterNot { content.conditions[it]?.clearsAtRest == true },
            sessionDayKey = day,
            currentEncounterId = null,
            journal = state.journal + JournalEntry(now, "digest", digest),
            sessionActive = true,
        )
    }

    /**
     * Pairs a posture with a stat by declaration position, so it depends on both enums keeping
     * matching orders.
     */
    private fun postureBonus(posture: Posture, stat: Stat) = if (posture.ordinal == stat.ordinal) 1 else 0

    /**
     * Sums the delta of every held condition whose modifier targets this stat; unknown condition
     * ids add nothing.
     */
    private fun conditionModifier(state: GameState, stat: Stat, content: ContentModel): Int =
        state.conditions.sumOf { id -> content.conditions[id]?.checkModifier?.takeIf { it.stat == stat }?.delta ?: 0 }

    /**
     * Counts only contextBonus trait effects that are for this stat and whose tag appears on the
     * encounter; a null delta adds zero.
     */
    private fun traitContextBonus(state: GameState, encounter: Encounter, stat: Stat, content: ContentModel): Int =
        state.traits.sumOf { id ->
            val effect = content.traits[id]?.effect
            if (effect?.type == "contextBonus" && effect.stat == stat && effect.tag != null && encounter.tags.contains(effect.tag)) effect.delta ?: 0 else 0
        }

    /**
     * Effects fold in list order, so each one sees the changes made by the earlier ones. Example:
     * loseWaymarks 2 on a setback with resolve 6 removes 1. Unknown effect types leave the state
     * unchanged.
     */
    private fun applyEffects(initial: GameState, effects: List<Effect>, band: Band, content: ContentModel): GameState =
        effects.fold(initial) { state, effect ->
            when (effect.type) {
                "gainWaymarks" -> state.copy(waymarks = (state.waymarks + (effect.amount ?: 0)).coerceAtMost(state.waymarksTotal))
                "loseWaymarks" -> {
                    // A setback with high resolve softens the loss by one.
                    val loss = ((effect.amount ?: 0) - if (band == Band.setback && state.stats.getValue(Stat.resolve) >= 6) 1 else 0).coerceAtLeast(0)
                    state.copy(waymarks = (state.waymarks - loss).coerceAtLeast(0))
                }
                "condition" -> {
                    // A condition is added only if its id is known, not already held, and fewer
                    // than two are held.
                    val id = effect.id?.takeIf { content.conditions.containsKey(it) }
                    if (id != null && !state.conditions.contains(id) && state.conditions.size < 2) {
                        state.copy(conditions = state.conditions + id)
                    } else state
                }
                "clearCondition" -> effect.id?.let { state.copy(conditions = state.conditions - it) } ?: state
                "blessingCharge" -> state.copy(blessingCharge = true)
                "statProgress" -> {
                    // getValue throws if the stat is missing from statProgress.
                    val stat = effect.stat ?: return@fold state
                    state.copy(statProgress = state.statProgress + (stat to state.statProgress.getValue(stat) + (effect.amount ?: 1)))
                }
                "mintTrait" -> {
                    val id = effect.id?.takeIf { content.traits.containsKey(it) } ?: return@fold state
                    state.copy(traits = (state.traits + id).distinct())
                }
                else -> state
            }
        }

    /**
     * Each 3 progress points become +1 to a stat, up to a cap of 8, and reaching the cap discards
     * leftover progress. Example: stat 6 with 7 progress goes to 7/4, then 8/1, and ends at 8/0.
     * New traits are checked against the state passed in, skipping traits already held, and each
     * new trait adds a journal line with its name and epitaph.
     */
    private fun unlockTraits(state: GameState, now: Long, content: ContentModel): GameState {
        var stats = state.stats
        var progress = state.statProgress
        Stat.entries.forEach { stat ->
            var value = stats.getValue(stat).coerceAtMost(8)
            var xp = progress.getValue(stat)
            while (xp >= 3 && value < 8) {
                xp -= 3
                value += 1
            }
            if (value >= 8) xp = 0
            stats = stats + (stat to value)
            progress = progress + (stat to xp)
        }
        val newTraits = content.traits.values
            .filter { it.id !in state.traits && triggerMet(it.trigger, state, content) }
        return state.copy(
            stats = stats,
            statProgress = progress,
            traits = state.traits + newTraits.map { it.id },
            journal = state.journal + newTraits.map { JournalEntry(now, "trait", "${it.name} — ${it.epitaph}") },
        )
    }

    /**
     * A trigger's count defaults to 1. checksSucceeded counts success and hard-won results whose
     * option matches the stat and tier filters, where tier is compared with the difficulty's name.
     */
    private fun triggerMet(t: TraitTrigger, state: GameState, content: ContentModel): Boolean {
        val r = state.resolutions
        return when (t.kind) {
            "optionsTagged" -> r.count { it.band != Band.silence && encounter(content, it.encounterId)?.tags?.contains(t.tag) == true } >= (t.count ?: 1)
            "checksSucceeded" -> r.count { res ->
                (res.band == Band.success || res.band == Band.hardWon) &&
                    res.optionId?.let { id -> encounter(content, res.encounterId)?.options?.firstOrNull { it.id == id } }
                        ?.let { option -> (t.stat == null || option.stat == t.stat) && (t.tier == null || option.difficulty.name == t.tier) } == true
            } >= (t.count ?: 1)
            "silences" -> r.count { it.band == Band.silence } >= (t.count ?: 1)
            "waymarksWithCondition" -> state.conditionedWaymarks >= (t.count ?: 1)
            "stepsDuringLeg" -> false
            "legCompletedBefore" -> false
            else -> false
        }
    }

    /**
     * An unknown id yields null, and the trigger counts then treat that resolution as not
     * matching.
     */
    private fun encounter(content: ContentModel, id: String) = content.encounters[id]
}
