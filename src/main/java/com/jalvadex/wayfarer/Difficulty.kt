/*
 * Serializable difficulty tiers, each carrying a fixed target: 6, 8 or 10.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
enum class Difficulty(val target: Int) {
    steady(6), testing(8), perilous(10)
}
