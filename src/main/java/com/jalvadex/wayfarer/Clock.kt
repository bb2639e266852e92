/*
 * Reads the current time as a Long; as a fun interface, any lambda can implement it.
 */
package com.jalvadex.wayfarer

fun interface Clock {
    fun now(): Long
}
