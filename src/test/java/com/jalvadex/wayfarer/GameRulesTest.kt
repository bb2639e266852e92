/*
 * Exercises GameRules directly with a hand-built ContentModel and dice of fixed value, with no
 * Android or Compose involved. The option and encounter builders fill every field with defaults.
 * offered copies a state as if an encounter had just been offered: it is saved at now, keyed to
 * the current source day and holds the encounter as current. The tests cover band edges, the day
 * boundary at quiet hours' end, candle reset and countdown text, resolution bookkeeping, each
 * effect type, check modifiers, refused requirements, silence, progress and trait triggers, what
 * offerNext picks, and day rollover.
 */
package com.jalvadex.wayfarer

import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class GameRulesTest {
    /**
     * A fixed epoch-millisecond instant keeps day keys and resets repeatable.
     */
    private val now = 1_800_000_000_000L
    /**
     * One day in milliseconds moves the clock across day boundaries, forward or back.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Returns n whatever the seed, encounter or option, so a test picks the roll and thus the band
     * directly.
     */
    private fun fixedDie(n: Int) = object : DieSource {
        override fun d6(seed: Long, encounterId: String, optionId: String) = n
    }

    /**
     * The success and setback outcomes take effects from the arguments, while hard-won always has
     * none; each outcome has fixed text.
     */
    private fun option(
        id: String = "o",
        stat: Stat = Stat.wit,
        difficulty: Difficulty = Difficulty.steady,
        success: List<Effect> = emptyList(),
        setback: List<Effect> = emptyList(),
        requiresStat: Requirement? = null,
        requiresTrait: String? = null,
    ) = EncounterOption(
        id, "Try $id", stat, difficulty, requiresStat, requiresTrait,
        Outcome("It works.", success), Outcome("Barely.", emptyList()), Outcome("It fails.", setback),
    )

    /**
     * Defaults to a pool encounter in the cloister. Its ping, scene and autoResolve texts are
     * built from the id, such as "Ping e." and "You let e pass.", and later assertions match them.
     */
    private fun encounter(
        id: String = "e",
        kind: String = "pool",
        options: List<EncounterOption> = listOf(option()),
        tags: List<String> = emptyList(),
        atWaymark: Int? = null,
    ) = Encounter(
        id = id, kind = kind, region = "cloister", atWaymark = atWaymark, tags = tags,
        pingLine = "Ping $id.", sceneText = "Scene $id.", options = options, autoResolve = Outcome("You let $id pass."),
    )

    /**
     * The day key uses the state's own quiet end minutes, so a state with moved quiet hours still
     * lands in today's session.
     */
    private fun offered(encounter: Encounter, state: GameState = GameState(seed = 7)) = state.copy(
        savedAtEpochMs = now,
        sessionDayKey = GameRules.sourceDayKey(now, state.quietEndMinutes),
        currentEncounterId = encounter.id,
    )

    /**
     * bruised lowers wit checks by 1 and is marked to clear at rest. keen adds 2 to wit on
     * stone-tagged encounters, and its trigger asks for nine faith checksSucceeded, so here it is
     * held only by minting or by setup. quiet's trigger asks for one silence.
     */
    private val content = ContentModel(
        conditions = listOf(
            ConditionDef("bruised", "Bruised", checkModifier = ConditionCheckModifier(Stat.wit, -1), clearsAtRest = true),
            ConditionDef("chilled", "Chilled"),
            ConditionDef("lost", "Lost"),
        ).associateBy { it.id },
        traits = listOf(
            TraitDef("keen", "Keen", "Sees the seams.", TraitTrigger("checksSucceeded", stat = Stat.faith, count = 9),
                Effect("contextBonus", stat = Stat.wit, tag = "stone", delta = 2)),
            TraitDef("quiet", "Quiet", "Lets things pass.", TraitTrigger("silences", count = 1)),
        ).associateBy { it.id },
    )

    @Test
    fun bandThresholds() {
        // Each case sits at a steady band edge: stat 3 with roll 3 succeeds, stat 3 with roll 2 or
        // 1 is hardWon, and stat 2 with roll 1 falls to setback.
        assertEquals(Band.success, GameRules.band(3, Difficulty.steady, 3))
        assertEquals(Band.hardWon, GameRules.band(3, Difficulty.steady, 2))
        assertEquals(Band.hardWon, GameRules.band(3, Difficulty.steady, 1))
        assertEquals(Band.setback, GameRules.band(2, Difficulty.steady, 1))
    }

    @Test
    fun dayKeyAndResetTurnAtQuietHoursEnd() {
        // With quiet hours ending at 480 minutes in UTC, a minute before the end still has the
        // previous day key and the end itself starts the new one. With the end at 600, that same
        // moment stays in the previous day. nextCandleReset gives the next quiet-end instant, a
        // full day ahead when asked exactly at it.
        val utc = ZoneOffset.UTC
        val before = Instant.parse("2026-03-10T07:59:00Z").toEpochMilli()
        val at = Instant.parse("2026-03-10T08:00:00Z").toEpochMilli()
        assertEquals("2026-03-09", GameRules.sourceDayKey(before, 480, utc))
        assertEquals("2026-03-10", GameRules.sourceDayKey(at, 480, utc))
        assertEquals("2026-03-09", GameRules.sourceDayKey(at, 600, utc))
        assertEquals(Instant.parse("2026-03-10T08:00:00Z"), GameRules.nextCandleReset(before, 480, utc))
        assertEquals(Instant.parse("2026-03-11T08:00:00Z"), GameRules.nextCandleReset(at, 480, utc))

        // A state already keyed to the current day waits the full 24 hours with dueNow false. One
        // keyed to the day before is due now with a zero countdown.
        val waiting = GameRules.candleResetStatus(GameState(sessionDayKey = "2026-03-10"), at, utc)
        assertFalse(waiting.dueNow)
        assertEquals(Duration.ofHours(24), waiting.countdown)
        val due = GameRules.candleResetStatus(GameState(sessionDayKey = "2026-03-09"), at, utc)
        assertTrue(due.dueNow)
        assertEquals(Duration.ZERO, due.countdown)
    }

    @Test
    fun formatCountdown() {
        // Negative durations print as 0s. Under a minute shows seconds, and from a minute on,
        // seconds are dropped: 3725 s is 1 h 2 min 5 s and prints as "1h 2m".
        assertEquals("0s", GameRules.formatCountdown(Duration.ofSeconds(-5)))
        assertEquals("59s", GameRules.formatCountdown(Duration.ofSeconds(59)))
        assertEquals("1m", GameRules.formatCountdown(Duration.ofSeconds(60)))
        assertEquals("1h 2m", GameRules.formatCountdown(Duration.ofSeconds(3725)))
    }

    @Test
    fun resolveRollsSpendsACandleAndRecords() {
        // The expected roll and band come from DeterministicDie with the same seed 7 and ids, so
        // the assertion holds whatever value the die yields.
        val enc = encounter(options = listOf(option(difficulty = Difficulty.testing)))
        val roll = DeterministicDie.d6(7, "e", "o")
        val band = GameRules.band(3, Difficulty.testing, roll)

        val next = GameRules.resolve(offered(enc), enc, "o", now + 1, DeterministicDie, content)
        // A choice records the ids, band, roll and time. It spends one of the three default
        // candles, adds one waymark, clears the current encounter, marks the encounter resolved
        // and journals the choice, and the session stays open.
        assertEquals(Resolution("e", "o", band, roll, now + 1), next.resolutions.single())
        assertEquals(2, next.candlesRemaining)
        assertEquals(1, next.waymarks)
        assertNull(next.currentEncounterId)
        assertEquals(listOf("e"), next.resolvedEncounterIds)
        assertTrue(next.journal.last().text.startsWith("You chose “Try o”."))
        assertTrue(next.sessionActive)

        // Spending the last candle also ends the session.
        val lastCandle = GameRules.resolve(offered(enc, GameState(candlesRemaining = 1)), enc, "o", now, DeterministicDie, content)
        assertEquals(0, lastCandle.candlesRemaining)
        assertFalse(lastCandle.sessionActive)
    }

    @Test
    fun eachEffectTypeApplies() {
        // A die of 6 gives success, so every listed effect runs.
        val gains = encounter(options = listOf(option(success = listOf(
            Effect("gainWaymarks", amount = 2),
            Effect("condition", id = "bruised"), Effect("condition", id = "nowhere"),
            Effect("condition", id = "chilled"), Effect("condition", id = "lost"),
            Effect("blessingCharge"),
            Effect("statProgress", stat = Stat.faith, amount = 2),
            Effect("mintTrait", id = "keen"), Effect("mintTrait", id = "unknown"),
        ))))
        val gained = GameRules.resolve(offered(gains), gains, "o", now, fixedDie(6), content)
        // gainWaymarks 2 plus the one waymark a choice adds gives 3.
        assertEquals(3, gained.waymarks)
        // The unknown id nowhere is dropped. lost is defined but does not end up held, so these
        // four effects leave only bruised and chilled.
        assertEquals(listOf("bruised", "chilled"), gained.conditions)
        assertTrue(gained.blessingCharge)
        assertEquals(2, gained.statProgress[Stat.faith])
        // The undefined trait id is dropped, and keen is held without its trigger being met.
        assertEquals(listOf("keen"), gained.traits)

        val clears = encounter(options = listOf(option(success = listOf(Effect("clearCondition", id = "chilled")))))
        // clearCondition removes a condition that is held.
        val cleared = GameRules.resolve(offered(clears, GameState(conditions = listOf("chilled"))), clears, "o", now, fixedDie(6), content)
        assertEquals(emptyList<String>(), cleared.conditions)

        // A setback with resolve 6 or more loses one waymark less.
        val loses = encounter(options = listOf(option(difficulty = Difficulty.perilous, setback = listOf(Effect("loseWaymarks", amount = 2)))))
        // A die of 1 at perilous gives the setback: 5 waymarks, plus one for the choice, minus 2
        // gives 4. With resolve 6 the loss is 1, so 5 stays 5.
        val lost = GameRules.resolve(offered(loses, GameState(waymarks = 5)), loses, "o", now, fixedDie(1), content)
        assertEquals(4, lost.waymarks)
        val steady = GameState(waymarks = 5, stats = Stat.entries.associateWith { 3 } + (Stat.resolve to 6))
        assertEquals(5, GameRules.resolve(offered(loses, steady), loses, "o", now, fixedDie(1), content).waymarks)
    }

    @Test
    fun blessingPostureConditionsAndTraitsShiftTheCheck() {
        val enc = encounter(tags = listOf("stone"))
        // A die of 2 on a stone-tagged encounter keeps each case at a band edge, so a shift of a
        // point or two shows as a different band.
        fun band(state: GameState) = GameRules.resolve(offered(enc, state), enc, "o", now, fixedDie(2), content).resolutions.last().band
        // Stat 3 with roll 2 is hardWon, as in bandThresholds; the OBSERVE posture lifts it to
        // success.
        assertEquals(Band.hardWon, band(GameState()))
        assertEquals(Band.success, band(GameState(posture = Posture.OBSERVE)))
        // At stat 2, bruised's -1 on wit drops the check to setback, while keen's +2 on the stone
        // tag lifts it to success.
        assertEquals(Band.setback, band(GameState(conditions = listOf("bruised"), stats = Stat.entries.associateWith { 2 })))
        assertEquals(Band.success, band(GameState(traits = listOf("keen"), stats = Stat.entries.associateWith { 2 })))

        // A blessing charge lifts the same check to success and is spent by it.
        val blessed = GameRules.resolve(offered(enc, GameState(blessingCharge = true)), enc, "o", now, fixedDie(2), content)
        assertEquals(Band.success, blessed.resolutions.last().band)
        assertFalse(blessed.blessingCharge)
    }

    @Test
    fun unmetRequirementsAreRefusedAndTheWallNeedsNoCandle() {
        // The default stats do not meet endurance 5, and keen is not held. Resolving either gated
        // option, or a plain one with no candles, throws IllegalStateException instead of
        // returning a state.
        val enc = encounter(options = listOf(
            option("strong", requiresStat = Requirement(Stat.endurance, 5)),
            option("keyed", requiresTrait = "keen"),
            option("plain"),
        ))
        assertThrows(IllegalStateException::class.java) { GameRules.resolve(offered(enc), enc, "strong", now, fixedDie(6), content) }
        assertThrows(IllegalStateException::class.java) { GameRules.resolve(offered(enc), enc, "keyed", now, fixedDie(6), content) }
        val spent = GameState(candlesRemaining = 0)
        assertThrows(IllegalStateException::class.java) { GameRules.resolve(offered(enc, spent), enc, "plain", now, fixedDie(6), content) }

        val wall = encounter("wall", kind = "wall")
        // The wall resolves without a candle, completes the journey and sets waymarks to the
        // total. offerNext then returns the completed state unchanged.
        val done = GameRules.resolve(offered(wall, spent), wall, "o", now, fixedDie(6), content)
        assertTrue(done.completed)
        assertEquals(done.waymarksTotal, done.waymarks)
        assertSame(done, GameRules.offerNext(done, listOf(wall), now, content))
    }

    @Test
    fun silenceSpendsNothingAndCanUnlockATrait() {
        val enc = encounter()
        // A null option id spends no candle and adds no waymark. It records band silence with no
        // option or roll and journals the autoResolve text. This first silence meets quiet's
        // trigger, so quiet's name and epitaph are journaled.
        val silent = GameRules.resolve(offered(enc), enc, null, now, fixedDie(6), content)
        assertEquals(3, silent.candlesRemaining)
        assertEquals(0, silent.waymarks)
        assertEquals(Resolution("e", null, Band.silence, null, now), silent.resolutions.single())
        assertEquals(listOf("You let e pass.", "Quiet — Lets things pass."), silent.journal.map { it.text })
        assertEquals(listOf("quiet"), silent.traits)
    }

    @Test
    fun progressRaisesStatsAndTriggersUnlockTraits() {
        // Each trigger's fields match this one resolve: the encounter's stone tag, a steady wit
        // check, and a held condition while a waymark is gained. All three unlock, in definition
        // order.
        val traits = listOf(
            TraitDef("tagged", "Tagged", "", TraitTrigger("optionsTagged", tag = "stone")),
            TraitDef("sharp", "Sharp", "", TraitTrigger("checksSucceeded", stat = Stat.wit, tier = "steady")),
            TraitDef("marked", "Marked", "", TraitTrigger("waymarksWithCondition", count = 1)),
        ).associateBy { it.id }
        val rich = content.copy(traits = traits)
        val enc = encounter(tags = listOf("stone"), options = listOf(option(success = listOf(
            Effect("statProgress", stat = Stat.wit, amount = 2), Effect("statProgress", stat = Stat.endurance),
        ))))
        val start = GameState(
            stats = Stat.entries.associateWith { 3 } + (Stat.endurance to 8),
            statProgress = Stat.entries.associateWith { 0 } + (Stat.wit to 2) + (Stat.endurance to 2),
            conditions = listOf("chilled"),
        )
        // Unlike the other tests, the model also holds this encounter by id. Wit progress 2 plus 2
        // raises wit from 3 to 4 and leaves 1. Endurance, already 8, stays 8, and its progress
        // ends at 0.
        val next = GameRules.resolve(offered(enc, start), enc, "o", now, fixedDie(6), rich.copy(encounters = mapOf("e" to enc)))
        assertEquals(4, next.stats[Stat.wit])
        assertEquals(1, next.statProgress[Stat.wit])
        assertEquals(8, next.stats[Stat.endurance])
        assertEquals(0, next.statProgress[Stat.endurance])
        assertEquals(listOf("tagged", "sharp", "marked"), next.traits)
    }

    @Test
    fun offerNextGatesWaypointsRepeatsPoolsAndEndsAtTheWall() {
        val pool = listOf(encounter("a"), encounter("b"))
        val all = pool + encounter("w", kind = "waypoint", atWaymark = 2) + encounter("wall", kind = "wall") +
            encounter("elsewhere").copy(region = "crypt")
        // Seed 2 and a state saved now in today's session, with quiet hours ending at 480 minutes.
        val base = GameState(seed = 2, savedAtEpochMs = now, sessionDayKey = GameRules.sourceDayKey(now, 480))

        val first = GameRules.offerNext(base, all, now, content)
        // From the pool the first offer is a, and its ping line is journaled. Asking again while
        // it is current returns the same state.
        assertEquals("a", first.currentEncounterId)
        assertEquals("Ping a.", first.journal.last().text)
        assertSame(first, GameRules.offerNext(first, all, now, content))

        val poolDone = base.copy(resolvedEncounterIds = listOf("a", "b"))
        // Once both pool encounters are resolved, the pool is offered again. The waypoint set at
        // waymark 2 is offered once waymarks reach 2.
        assertEquals("a", GameRules.offerNext(poolDone, all, now, content).currentEncounterId)
        assertEquals("w", GameRules.offerNext(poolDone.copy(waymarks = 2), all, now, content).currentEncounterId)

        val atEnd = base.copy(waymarks = 90)
        // At 90 waymarks the wall is offered. A list without a wall, or a state not in a session,
        // comes back unchanged.
        assertEquals("wall", GameRules.offerNext(atEnd, all, now, content).currentEncounterId)
        assertSame(atEnd, GameRules.offerNext(atEnd, pool, now, content))
        val resting = base.copy(sessionActive = false)
        assertSame(resting, GameRules.offerNext(resting, all, now, content))
    }

    @Test
    fun aNewDayRefillsCandlesAndAWoundBackClockDoesNot() {
        // A spent, inactive state saved now: the same day gives no new candles, and resume with a
        // clock a day behind the save leaves it untouched.
        val spent = GameState(
            savedAtEpochMs = now, sessionDayKey = GameRules.sourceDayKey(now, 480),
            candlesRemaining = 0, conditions = listOf("bruised", "chilled"), sessionActive = false,
        )
        assertSame(spent, GameRules.beginSession(spent, now + 1, content))
        assertSame(spent, GameRules.resume(spent, now - day, content))

        // Two days on, resume refills to 3 candles, drops bruised (marked clearsAtRest) but keeps
        // chilled, stamps the new time and stays inactive.
        val resumed = GameRules.resume(spent, now + 2 * day, content)
        assertEquals(3, resumed.candlesRemaining)
        assertEquals(listOf("chilled"), resumed.conditions)
        assertEquals(now + 2 * day, resumed.savedAtEpochMs)
        assertFalse(resumed.sessionActive)

        // beginSession on the new day also refills, opens the session and journals a digest;
        // endSession closes it and journals a closing entry.
        val begun = GameRules.beginSession(spent, now + 2 * day, content)
        assertTrue(begun.sessionActive)
        assertEquals(3, begun.candlesRemaining)
        assertEquals("digest", begun.journal.last().kind)

        val ended = GameRules.endSession(begun, now + 2 * day, content)
        assertFalse(ended.sessionActive)
        assertEquals("closing", ended.journal.last().kind)
    }
}
