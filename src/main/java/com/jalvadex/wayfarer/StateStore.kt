/*
 * Stores one GameState as JSON under the key "state" in the private SharedPreferences file
 * wayfarer_state. load returns null when nothing is stored or StateCodec cannot decode the text.
 * save and reset use commit, which writes synchronously, and reset clears the whole file.
 */
package com.jalvadex.wayfarer

import android.content.Context
import kotlinx.serialization.json.Json

class StateStore(private val context: Context) {
    /**
     * These settings match StateCodec's, so text saved here decodes through it.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun load(): GameState? {
        val raw = context.getSharedPreferences("wayfarer_state", Context.MODE_PRIVATE)
            .getString("state", null) ?: return null
        return StateCodec.decodeOrNull(raw)
    }

    fun save(state: GameState) {
        context.getSharedPreferences("wayfarer_state", Context.MODE_PRIVATE).edit()
            .putString("state", json.encodeToString(GameState.serializer(), state))
            .commit()
    }

    fun reset(): Boolean =
        context.getSharedPreferences("wayfarer_state", Context.MODE_PRIVATE).edit().clear().commit()
}
