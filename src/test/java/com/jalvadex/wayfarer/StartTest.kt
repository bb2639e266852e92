/*
 * Covers starting and reopening. The first-launch view shows onboarding lines and a name field,
 * and Begin saves a named journey with an active session and one digest entry. A relaunch two days
 * after a spent session resumes with refilled candles and rest conditions cleared. The shipped
 * content loads with no errors, and StateStore round-trips a state but returns null for stored
 * text that does not decode.
 */
package com.jalvadex.wayfarer

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use builds a fresh ContentStore from the application.
     */
    private val content get() = ContentStore(RuntimeEnvironment.getApplication())

    @Test
    fun firstLaunchShowsOnboardingAndBeginOpensTheTabs() = launch {
        onNodeWithText("You wake in a cloister with a candle in your hand.").assertExists()
        onNodeWithText("Name").performTextInput("Ysolde")
        onNodeWithText("Begin").performClick()
        onNodeWithText("Journal").performClick()
        val saved = store.load()!!
        assertEquals("Ysolde", saved.playerName)
        assertTrue(saved.sessionActive)
        onNodeWithText(saved.journal.single().text).assertExists()
        // The single journal entry is one of the content's digest lines, written as the first
        // session begins.
        assertTrue(saved.journal.single().text in content.lines.digests)
    }

    @Test
    fun relaunchResumesTheSavedJourneyOnANewDay() {
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L
        // Saved two days ago with no candles and no session. Launch resumes it, and because
        // WayfarerApp saves the resumed state, store.load already shows the refill and bruised
        // cleared.
        store.save(GameState(
            playerName = "Ysolde", savedAtEpochMs = twoDaysAgo, candlesRemaining = 0, sessionActive = false,
            sessionDayKey = GameRules.sourceDayKey(twoDaysAgo), conditions = listOf("bruised", "chilled"),
            journal = listOf(JournalEntry(twoDaysAgo, "closing", "You set the candle down.")),
        ))
        launch {
            onNodeWithText("Journal").performClick()
            onNodeWithText("You set the candle down.").assertExists()
            val resumed = store.load()!!
            assertEquals(3, resumed.candlesRemaining)
            assertEquals(listOf("chilled"), resumed.conditions)
        }
    }

    @Test
    fun shippedContentLoadsWhole() {
        val loaded = content
        assertEquals(emptyList<String>(), loaded.loadErrors)
        // The manifest names only the cloister, every encounter belongs to it, and all three kinds
        // appear.
        assertEquals(listOf("cloister"), loaded.manifest!!.regions)
        assertEquals(setOf("pool", "waypoint", "wall"), loaded.encounters.map { it.kind }.toSet())
        assertTrue(loaded.encounters.all { it.region == "cloister" })
        assertEquals("Kneel at the well", loaded.encounter("well-chapel")!!.options.single().label)
        assertTrue(loaded.conditions.isNotEmpty() && loaded.traits.isNotEmpty() && loaded.asides.isNotEmpty())
    }

    @Test
    fun stateStoreRoundTripsAndDropsWhatDoesNotDecode() {
        val state = GameState(playerName = "Ysolde", traits = listOf("hushed"), posture = Posture.TRUST)
        store.save(state)
        assertEquals(state, store.load())
        // Writes text that does not decode under the preferences and key that StateStore uses;
        // load then returns null instead of throwing.
        RuntimeEnvironment.getApplication().getSharedPreferences("wayfarer_state", 0).edit().putString("state", "{oops").commit()
        assertNull(store.load())
    }
}
