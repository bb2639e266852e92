/*
 * Keeps the one GameState in Compose state: it is loaded once, passed through GameRules.resume and
 * saved straight back. With none saved, it shows the first-launch view, whose Begin builds a fresh
 * GameState and begins its first session. Otherwise a Scaffold's bottom bar switches among four
 * tab screens. Screens hand new states to update, which saves before it sets the state.
 */
package com.jalvadex.wayfarer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The app: the first-launch view until a journey is saved, then the tabs. Every change goes
 * through [StateStore.save] before it is shown.
 */
@Composable
fun WayfarerApp(content: ContentStore, store: StateStore, clock: Clock) {
    val model = remember(content) { content.model }
    var state by remember {
        // Saving the resumed state at once stores a new day's refill, even if the player then
        // changes nothing.
        mutableStateOf(store.load()?.let { GameRules.resume(it, clock.now(), model) }?.also(store::save))
    }
    val update: (GameState) -> Unit = { next -> store.save(next); state = next }
    val current = state
    if (current == null) {
        FirstLaunch(content.lines) { name ->
            val now = clock.now()
            // The launch time serves as the start, the save time and the seed, so the seed differs
            // between journeys begun at different milliseconds.
            val fresh = GameState(playerName = name, startedAtEpochMs = now, savedAtEpochMs = now, seed = now)
            update(GameRules.beginSession(fresh, now, model))
        }
        return
    }
    val tab = remember { mutableStateOf(Tab.Hall) }
    val navigation = remember(tab) { WayfarerAppNavigationBarContent(tab) }
    Scaffold(bottomBar = { NavigationBar { navigation(this) } }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (tab.value) {
                Tab.Hall -> HallScreen(current, content, model, clock, update)
                Tab.Journal -> JournalScreen(current)
                Tab.Dial -> DialScreen(current, model, clock, update)
                // Clearing the store and nulling the state brings back the first-launch view.
                Tab.Settings -> SettingsScreen(current, update) { store.reset(); state = null }
            }
        }
    }
}

@Composable
private fun FirstLaunch(lines: LinesPack, onBegin: (String) -> Unit) {
    // The typed name lives only here; Begin passes it as it stands, even when it is empty.
    var name by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        lines.onboarding.values.forEach { Text(it) }
        OutlinedTextField(name, { name = it }, label = { Text("Name") })
        Button(onClick = { onBegin(name) }) { Text("Begin") }
    }
}
