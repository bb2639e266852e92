/*
 * Turns a seed plus encounter and option ids into a repeatable d6 face: hash the ids, mix the hash
 * with the seed, then reduce to 1..6.
 */
package com.jalvadex.wayfarer

object DeterministicDie : DieSource {
    override fun d6(seed: Long, encounterId: String, optionId: String): Int {
        val key = "$encounterId|$optionId"
        // FNV-1a hash of the key
        var h = 0xcbf29ce484222325uL.toLong()
        for (c in key) { h = h xor c.code.toLong(); h *= 0x100000001b3uL.toLong() }
        // SplitMix64 finalizer mixed with the seed
        var x = seed xor h
        x = x xor (x ushr 30); x *= -0x40a7b892e31b1a47L
        x = x xor (x ushr 27); x *= -0x6b2fb644ecceee15L
        x = x xor (x ushr 31)
        // Shifting right by one clears the sign bit, keeping the remainder in 0..5.
        val roll = (x ushr 1) % 6
        return roll.toInt() + 1
    }
}
