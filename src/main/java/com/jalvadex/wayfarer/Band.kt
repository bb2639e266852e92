/*
 * Lists four serializable bands, which kotlinx serialization encodes by their constant names by
 * default.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
enum class Band { success, hardWon, setback, silence }
