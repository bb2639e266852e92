/*
 * Plays the real activity through launch to check the Dial and Settings tabs. A chosen posture is
 * marked, journaled and still marked after a second launch. Held conditions and traits show by
 * their defined names. The quiet-hour buttons and the notifications switch are saved, and reset
 * returns to the first-launch view. Each test seeds the store with saveToday, so resume meets a
 * state of the current day.
 */
package com.jalvadex.wayfarer

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DialSettingsTest {
    @Test
    fun aPostureIsMarkedJournaledAndKeptAcrossLaunches() {
        saveToday(GameState())
        launch {
            onNodeWithText("Dial").performClick()
            onNodeWithText("Observe").performClick().assertIsSelected()
            onNodeWithText("Journal").performClick()
            onNodeWithText("You take the observe posture.").assertExists()
        }
        assertEquals(Posture.OBSERVE, store.load()!!.posture)
        launch {
            onNodeWithText("Dial").performClick()
            onNodeWithText("Observe").assertIsSelected()
        }
    }

    @Test
    fun heldConditionsAndTraitsShowByName() {
        saveToday(GameState(conditions = listOf("chilled"), traits = listOf("hushed"), statProgress = Stat.entries.associateWith { 2 }))
        launch {
            onNodeWithText("Dial").performClick()
            // The default GameState gives wit 3, and progress is set to 2 for every stat.
            onNodeWithText("wit 3 · progress 2").assertExists()
            onNodeWithText("Chilled").assertExists()
            onNodeWithText("Hushed — Lets the cloister speak first.").assertExists()
        }
    }

    @Test
    fun quietHoursAndNotificationsAreStored() {
        saveToday(GameState())
        launch {
            onNodeWithText("Settings").performClick()
            onNodeWithText("08:00", substring = true).assertExists()
            // The first "+" is the end row's, raising the default 08:00 to 09:00.
            onAllNodesWithText("+")[0].performClick()
            onNodeWithText("09:00", substring = true).assertExists()
            // The second "−" is the start row's; the saved 20:00 below shows it started at 21:00.
            onAllNodesWithText("−")[1].performClick()
            // Notifications start off, so one click on the only toggle turns them on.
            onNode(isToggleable()).performClick()
            val saved = store.load()!!
            assertEquals(9 * 60, saved.quietEndMinutes)
            assertEquals(20 * 60, saved.quietStartMinutes)
            assertTrue(saved.notificationsEnabled)
        }
    }

    @Test
    fun resetReturnsToTheFirstLaunchView() {
        saveToday(GameState(playerName = "Ysolde"))
        launch {
            onNodeWithText("Settings").performClick()
            onNodeWithText("Reset journey").performClick()
            onNodeWithText("Begin").assertExists()
            assertNull(store.load())
        }
    }
}
