package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * A trait unlocked when its [trigger] is met; [effect] of type "contextBonus" adds its delta to
 * checks of its stat on encounters tagged with its tag.
 */
@Serializable
data class TraitDef(
    val id: String,
    val name: String,
    val epitaph: String,
    val trigger: TraitTrigger,
    val effect: Effect? = null,
)
