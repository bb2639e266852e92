/*
 * Bundles content into string-keyed maps, an asides list, a lines pack and an optional manifest;
 * every field has a default, so ContentModel() needs no arguments.
 */
package com.jalvadex.wayfarer

data class ContentModel(
    val regions: Map<String, Region> = emptyMap(),
    val encounters: Map<String, Encounter> = emptyMap(),
    val conditions: Map<String, ConditionDef> = emptyMap(),
    val traits: Map<String, TraitDef> = emptyMap(),
    val asides: List<Aside> = emptyList(),
    val lines: LinesPack = LinesPack(),
    val manifest: Manifest? = null
)
