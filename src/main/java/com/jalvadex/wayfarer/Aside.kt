/*
 * Holds one serializable record pairing a string id with its text.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Aside(
    val id: String,
    val text: String,
)
