package com.veldemex.deathdamagerecap.diagnostics;

/** Thread-safe fixed-interval limiter with exact suppressed-event accounting. */
final class AcceptedHitLogLimiter {

    static final int SUPPRESSED = -1;

    private final int maximumLogsPerInterval;
    private final long intervalNanos;
    private boolean started;
    private long intervalStartedAt;
    private int emitted;
    private int suppressed;

    AcceptedHitLogLimiter(int maximumLogsPerInterval, long intervalNanos) {
        if (maximumLogsPerInterval <= 0 || intervalNanos <= 0) {
            throw new IllegalArgumentException("Diagnostic log limits must be positive");
        }
        this.maximumLogsPerInterval = maximumLogsPerInterval;
        this.intervalNanos = intervalNanos;
    }

    /**
     * Returns the number of events suppressed in the just-completed interval, zero
     * if detail may be logged, or {@link #SUPPRESSED} if the current event must
     * be suppressed.
     */
    synchronized int acquire(long now) {
        if (!started || now - intervalStartedAt >= intervalNanos) {
            int completed = suppressed;
            started = true;
            intervalStartedAt = now;
            emitted = 1;
            suppressed = 0;
            return completed;
        }
        if (emitted < maximumLogsPerInterval) {
            emitted++;
            return 0;
        }
        if (suppressed < Integer.MAX_VALUE) {
            suppressed++;
        }
        return SUPPRESSED;
    }

    synchronized int drainSuppressed() {
        int result = suppressed;
        suppressed = 0;
        return result;
    }
}
