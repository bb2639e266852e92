/*
 * Defines four serializable constants, which kotlinx.serialization writes by their names by
 * default.
 */
package com.jalvadex.wayfarer

import kotlinx.serialization.Serializable

@Serializable
enum class Posture { ENDURE, OBSERVE, PRESS, TRUST }
