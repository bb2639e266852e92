/*
 * Holds a serializable record whose subtitle may be omitted and defaults to empty, while
 * waymarksTotal is required.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
data class Region(
    val id: String,
    val name: String,
    val subtitle: String = "",
    val waymarksTotal: Int,
)
