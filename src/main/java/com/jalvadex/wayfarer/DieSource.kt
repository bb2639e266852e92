/*
 * Abstracts a six-sided roll keyed by seed, encounter id and option id.
 */
package com.jalvadex.wayfarer

interface DieSource {
    fun d6(seed: Long, encounterId: String, optionId: String): Int
}
