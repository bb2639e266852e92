package com.jalvadex.wayfarer

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * A new StateStore on each read, over the same application preferences.
 */
val store get() = StateStore(RuntimeEnvironment.getApplication())

/** Starts MainActivity and draws what it handed setContent in the Compose desktop scene. */
@OptIn(ExperimentalTestApi::class)
fun launch(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    setContent { activity.content!!() }
    block()
}

/** Saves a journey of today's session, as a previous launch would have left it. */
fun saveToday(state: GameState) {
    // A second back, so the saved time is never after the time the app reads on launch.
    val now = System.currentTimeMillis() - 1000
    store.save(state.copy(savedAtEpochMs = now, sessionDayKey = GameRules.sourceDayKey(now, state.quietEndMinutes)))
}
