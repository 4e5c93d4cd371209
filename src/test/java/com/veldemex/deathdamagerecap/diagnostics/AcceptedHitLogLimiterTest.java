/*
 * Checks AcceptedHitLogLimiter with two acquisitions per 100 ms interval: those two return 0,
 * later ones in the interval return SUPPRESSED, and the first one in a new interval returns the
 * count suppressed so far.
 */
package com.veldemex.deathdamagerecap.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AcceptedHitLogLimiterTest {

    @Test
    void allowsTheMaximumPerIntervalThenCountsWhatItSuppressed() {
        AcceptedHitLogLimiter limiter = new AcceptedHitLogLimiter(2, 100L);
        assertEquals(0, limiter.acquire(1000L));
        assertEquals(0, limiter.acquire(1050L));
        assertEquals(AcceptedHitLogLimiter.SUPPRESSED, limiter.acquire(1099L));
        assertEquals(AcceptedHitLogLimiter.SUPPRESSED, limiter.acquire(1099L));
        // 1100 starts a new interval and reports the two suppressed at 1099; drainSuppressed then
        // takes the one from 1102, so 1200 reports 0.
        assertEquals(2, limiter.acquire(1100L));
        assertEquals(0, limiter.acquire(1101L));
        assertEquals(AcceptedHitLogLimiter.SUPPRESSED, limiter.acquire(1102L));
        assertEquals(1, limiter.drainSuppressed());
        assertEquals(0, limiter.acquire(1200L));
        assertThrows(IllegalArgumentException.class, () -> new AcceptedHitLogLimiter(0, 1L));
    }
}
