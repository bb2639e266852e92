package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

/**
 * content/manifest.json: the region ids whose encounter files are loaded.
 */
@Serializable
data class Manifest(
    val regions: List<String>? = null,
)
