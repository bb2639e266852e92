/*
 * Fixed set of four tab identifiers; declaration order sets each ordinal.
 */
package com.jalvadex.wayfarer

enum class Tab { Hall, Journal, Dial, Settings }
