/*
 * Converts GameState to and from JSON text with one shared Json configuration.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.json.Json

object StateCodec {
    /**
     * Unknown keys are skipped while decoding, and default-valued fields are still written out.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun encode(state: GameState): String =
        json.encodeToString(GameState.serializer(), state)

    fun decode(value: String): GameState =
        json.decodeFromString(GameState.serializer(), value)

    /**
     * Any decode failure yields null instead of an exception.
     */
    fun decodeOrNull(value: String): GameState? =
        runCatching { decode(value) }.getOrNull()
}
