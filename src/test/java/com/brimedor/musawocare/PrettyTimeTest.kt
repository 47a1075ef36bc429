/*
 * Durations in milliseconds format as HH:MM:SS, so 3,725,000 ms = 1 h 2 min 5 s = 01:02:05; under
 * an hour they format as MM:SS.
 */
package com.brimedor.musawocare

import org.junit.Assert.assertEquals
import org.junit.Test

class PrettyTimeTest {
    @Test
    fun hoursMinutesAndSecondsForms() {
        assertEquals("01:02:05", 3_725_000L.toPrettyTime())
        assertEquals("01:05", 65_000L.toPrettyTime())
        assertEquals("00:05", 5_000L.toPrettyTime())
    }
}
