/*
 * Draws the Dial tab as a plain run of composables: one selectable row per Posture, then each stat
 * with its progress, then held conditions and traits by name. Picking a posture passes the state,
 * the posture and clock.now() to GameRules.changePosture and hands the result to update; nothing
 * here changes state itself.
 */
package com.jalvadex.wayfarer

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** The Dial: the posture, with the current one marked, and what the wayfarer holds. */
@Composable
internal fun DialScreen(state: GameState, model: ContentModel, clock: Clock, update: (GameState) -> Unit) {
    Posture.entries.forEach { posture ->
        val selected = state.posture == posture
        Row(
            Modifier.selectable(selected, role = Role.RadioButton) {
                update(GameRules.changePosture(state, posture, clock.now()))
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row's selectable modifier takes the click, so the button itself has onClick =
            // null.
            RadioButton(selected, onClick = null)
            Text(posture.name.lowercase().replaceFirstChar { it.uppercase() })
        }
    }
    Text("Stats", style = MaterialTheme.typography.titleMedium)
    // getValue throws for a Stat missing from either map, so both maps must hold every entry.
    Stat.entries.forEach { Text("${it.name} ${state.stats.getValue(it)} · progress ${state.statProgress.getValue(it)}") }
    Text("Conditions", style = MaterialTheme.typography.titleMedium)
    state.conditions.forEach { Text(model.conditions[it]?.name ?: it) }
    Text("Traits", style = MaterialTheme.typography.titleMedium)
    state.traits.forEach { id -> model.traits[id]?.let { Text("${it.name} — ${it.epitaph}") } ?: Text(id) }
}
