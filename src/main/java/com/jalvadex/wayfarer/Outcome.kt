/*
 * Holds a text with its effects; serialized data may omit effects, which then default to an empty
 * list.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Outcome(
    val text: String,
    val effects: List<Effect> = emptyList(),
)
