package com.jalvadex.wayfarer

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Every journal entry, newest first. */
@Composable
internal fun JournalScreen(state: GameState) {
    // asReversed is a reversed view of the journal, so nothing is copied.
    state.journal.asReversed().forEach { Text(it.text) }
}
