/*
 * Serializable pairing of a Stat with an integer threshold named min.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Requirement(val stat: Stat, val min: Int)
