/*
 * Pairs a Stat with a signed integer delta as one serializable modifier.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class ConditionCheckModifier(val stat: Stat, val delta: Int)
