/*
 * Plays the Hall through the real activity and the shipped cloister content. It lights a candle,
 * walks on and chooses until the candles run out, stays silent and ends a session, checks that
 * options with unmet requirements are disabled, and finishes the journey at the wall. Each test
 * seeds today's state with saveToday, so the stored candles, session and encounter are used as
 * saved.
 */
package com.jalvadex.wayfarer

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HallTest {
    @Test
    fun lightWalkOnAndChooseUntilTheCandlesAreSpent() {
        // With seed 0 and one candle, lighting starts a session, the first walk offers the bell
        // rope, and choosing spends the last candle. That ends the session, so the countdown
        // replaces the light button.
        saveToday(GameState(seed = 0, candlesRemaining = 1, sessionActive = false))
        launch {
            onNodeWithText("The Cloister").assertExists()
            onNodeWithText("Light a candle").performClick()
            onNodeWithText("Walk on").performClick()
            onNodeWithText("A frayed bell rope hangs from the dark, still swaying.").assertExists()
            onNodeWithText("Listen for the echo").performClick()
            onNodeWithText("Candles 0 / 3").assertExists()
            // The first choice gives one waymark of the total of 90.
            onNodeWithText("Waymarks 1 / 90").assertExists()
            onNodeWithText("Candles return in ", substring = true).assertExists()
            onNodeWithText("Light a candle").assertDoesNotExist()
            val choice = store.load()!!.journal.last().text
            assertTrue(choice.startsWith("You chose “Listen for the echo”."))
            onNodeWithText("Journal").performClick()
            onNodeWithText(choice).assertExists()
        }
    }

    @Test
    fun silenceSpendsNoCandleAndEndingBringsBackTheCandle() {
        // With the bell rope already current, silence journals its autoResolve line and spends
        // none of the three candles. Ending the session then brings back the light button and a
        // closing entry.
        saveToday(GameState(currentEncounterId = "bell-rope"))
        launch {
            onNodeWithText("Stay silent").performClick()
            onNodeWithText("You leave the rope to its swaying.").assertExists()
            onNodeWithText("Candles 3 / 3").assertExists()
            onNodeWithText("End session").performClick()
            onNodeWithText("Light a candle").assertExists()
            assertEquals("closing", store.load()!!.journal.last().kind)
        }
    }

    @Test
    fun unmetRequirementsDisableTheirOptions() {
        // With one candle and the default state, only the plain option is enabled; the other two
        // have requirements that state does not meet.
        saveToday(GameState(currentEncounterId = "sexton-gate", candlesRemaining = 1))
        launch {
            onNodeWithText("The lock was turned from this side.").assertExists()
            onNodeWithText("Study the lock").assertIsEnabled()
            onNodeWithText("Force the gate").assertIsNotEnabled()
            onNodeWithText("Turn the sexton's key").assertIsNotEnabled()
        }
    }

    @Test
    fun theLastWaymarkOffersOnlyTheWallWhichEndsTheJourney() {
        // At 90 waymarks the only offer is the wall. Its option completes the journey, after which
        // HallScreen returns early and draws none of its buttons.
        saveToday(GameState(waymarks = 90))
        launch {
            onNodeWithText("Walk on").performClick()
            // A silence at the wall leaves it to be met again.
            onNodeWithText("Stay silent").performClick()
            onNodeWithText("Walk on").performClick()
            onNodeWithText("Lay your hand on the wall").performClick()
            assertTrue(store.load()!!.completed)
            onNodeWithText("Walk on").assertDoesNotExist()
            onNodeWithText("Light a candle").assertDoesNotExist()
            onNodeWithText("End session").assertDoesNotExist()
        }
    }
}
