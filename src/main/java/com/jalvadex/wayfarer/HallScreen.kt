/*
 * Shows the Hall: the first region's name, the waymark and candle counts and the newest journal
 * line, then one stage chosen from the state. A completed journey stops there. Outside a session
 * it offers a candle or a countdown. In a session it offers a walk when no encounter is current,
 * and otherwise the encounter's options and silence. Every button builds the next state through
 * GameRules with clock.now() and hands it to update.
 */
package com.jalvadex.wayfarer

import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The Hall: where the journey stands, and the one step it allows now. Every rule is GameRules';
 * each result goes to [update].
 */
@Composable
internal fun HallScreen(state: GameState, content: ContentStore, model: ContentModel, clock: Clock, update: (GameState) -> Unit) {
    content.regions.firstOrNull()?.let {
        Text(it.name, style = MaterialTheme.typography.headlineSmall)
        Text(it.subtitle)
    }
    Text("Waymarks ${state.waymarks} / ${state.waymarksTotal}")
    Text("Candles ${state.candlesRemaining} / ${state.candlesTotal}")
    state.journal.lastOrNull()?.let { Text(it.text, style = MaterialTheme.typography.bodyLarge) }
    if (state.completed) return

    if (!state.sessionActive) {
        // floorMod keeps the aside index in range for any seed: seed -1 with an empty journal and
        // 4 asides gives 3.
        if (content.asides.isNotEmpty()) Text(content.asides[Math.floorMod(state.seed + state.journal.size, content.asides.size)].text)
        val reset = GameRules.candleResetStatus(state, clock.now())
        // Lighting is offered while candles remain, or with none once the reset is due.
        if (state.candlesRemaining > 0 || reset.dueNow) {
            Button(onClick = { update(GameRules.beginSession(state, clock.now(), model)) }) { Text("Light a candle") }
        } else {
            Text("Candles return in " + GameRules.formatCountdown(reset.countdown))
        }
        return
    }

    val encounter = state.currentEncounterId?.let(content::encounter)
    if (encounter == null) {
        Button(onClick = { update(GameRules.offerNext(state, content.encounters, clock.now(), model)) }) { Text("Walk on") }
    } else {
        Text(encounter.sceneText)
        encounter.veilText?.takeIf { GameRules.showVeilText(state) }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        // An option is open when each requirement it has is met and a candle remains; a wall needs
        // no candle. An absent requirement counts as met through != false.
        encounter.options.forEach { option ->
            val open = option.requiresStat?.let { state.stats.getValue(it.stat) >= it.min } != false &&
                option.requiresTrait?.let { it in state.traits } != false &&
                (state.candlesRemaining > 0 || encounter.kind == "wall")
            Button(
                onClick = { update(GameRules.resolve(state, encounter, option.id, clock.now(), DeterministicDie, model)) },
                enabled = open,
            ) { Text(option.label) }
        }
        // Silence resolves with a null option id.
        OutlinedButton(onClick = { update(GameRules.resolve(state, encounter, null, clock.now(), DeterministicDie, model)) }) {
            Text("Stay silent")
        }
    }
    OutlinedButton(onClick = { update(GameRules.endSession(state, clock.now(), model)) }) { Text("End session") }
}
