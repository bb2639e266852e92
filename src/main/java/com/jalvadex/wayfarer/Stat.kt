/*
 * Serializable enum of four stats; the serialized form is each lowercase constant name.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
enum class Stat { endurance, wit, resolve, faith }
