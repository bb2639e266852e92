/*
 * Steps the quiet hours' end and start by an hour, toggles notifications and offers the reset.
 * Each change is a copy of the state passed to update; the reset is left to onReset.
 */
package com.jalvadex.wayfarer

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/** Settings: the quiet hours, an hour at a time, the notifications switch, and the reset. */
@Composable
internal fun SettingsScreen(state: GameState, update: (GameState) -> Unit, onReset: () -> Unit) {
    // End is drawn before start, so the first "+" and "−" buttons belong to it.
    QuietHour("Quiet hours end", state.quietEndMinutes) { update(state.copy(quietEndMinutes = it)) }
    QuietHour("Quiet hours start", state.quietStartMinutes) { update(state.copy(quietStartMinutes = it)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Notifications")
        Switch(state.notificationsEnabled, { update(state.copy(notificationsEnabled = it)) })
    }
    OutlinedButton(onClick = onReset) { Text("Reset journey") }
}

@Composable
private fun QuietHour(label: String, minutes: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$label ")
        // floorMod wraps over the 1440 minutes of a day: 30 minus 60 gives 1410, shown as 23:30.
        Button(onClick = { onChange(Math.floorMod(minutes - 60, 24 * 60)) }) { Text("−") }
        Text(" %02d:%02d ".format(minutes / 60, minutes % 60))
        Button(onClick = { onChange(Math.floorMod(minutes + 60, 24 * 60)) }) { Text("+") }
    }
}
