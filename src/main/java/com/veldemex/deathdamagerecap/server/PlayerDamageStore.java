package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.domain.DamageRecord;
import com.veldemex.deathdamagerecap.domain.DeathRecap;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Pure per-player Tracking Window accumulator and latest-recap cache.
 * Records are kept in capture order: older records precede newer records.
 */
public final class PlayerDamageStore {
    private final Map<UUID, Deque<DamageRecord>> trackingWindows = new HashMap<>();
    private final Map<UUID, DeathRecap> latestRecaps = new HashMap<>();

    /** Appends one completed damage record to the player's active Tracking Window. */
    public void record(UUID playerId, DamageRecord record) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(record, "record");
        trackingWindows.computeIfAbsent(playerId, ignored -> new ArrayDeque<>()).addLast(record);
    }

    /** Drops expired records from the player's window without evaluating death. */
    public void maintain(UUID playerId, long now, int trackingDurationSeconds) {
        Objects.requireNonNull(playerId, "playerId");
        Deque<DamageRecord> records = trackingWindows.get(playerId);
        if (records == null) return;
        long windowNanos = durationNanos(trackingDurationSeconds);
        // Records are in capture order, so expired ones sit at the front.
        while (!records.isEmpty() && isExpired(records.peekFirst(), now, windowNanos)) {
            records.removeFirst();
        }
        if (records.isEmpty()) trackingWindows.remove(playerId);
    }

    /** Expires old records, then freezes the active window into the latest recap and clears it. */
    public DeathRecap freezeLatest(UUID playerId, long now, int trackingDurationSeconds) {
        maintain(playerId, now, trackingDurationSeconds);
        Deque<DamageRecord> records = trackingWindows.remove(playerId);
        DeathRecap recap = new DeathRecap(
                RecapAggregator.aggregate(records == null ? Collections.emptyList() : records),
                trackingDurationSeconds);
        latestRecaps.put(playerId, recap);
        return recap;
    }

    /** Most recent frozen recap for lookup, or null before the first death. */
    public DeathRecap getLatest(UUID playerId) {
        return latestRecaps.get(Objects.requireNonNull(playerId, "playerId"));
    }

    /** Discards both the active window and previous recap on terminal player removal. */
    public void clear(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        trackingWindows.remove(playerId);
        latestRecaps.remove(playerId);
    }

    public int trackingRecordCount(UUID playerId) {
        Deque<DamageRecord> records = trackingWindows.get(playerId);
        return records == null ? 0 : records.size();
    }

    public int trackedPlayerCount() { return trackingWindows.size(); }

    public int recapCount() { return latestRecaps.size(); }

    private static boolean isExpired(DamageRecord record, long now, long windowNanos) {
        long elapsed = now - record.getCaptureTimestamp();
        return elapsed >= 0L && elapsed > windowNanos;
    }

    private static long durationNanos(int trackingDurationSeconds) {
        if (trackingDurationSeconds < DeathRecap.MIN_TRACKING_DURATION_SECONDS
                || trackingDurationSeconds > DeathRecap.MAX_TRACKING_DURATION_SECONDS) {
            throw new IllegalArgumentException("Invalid Tracking Window duration");
        }
        return TimeUnit.SECONDS.toNanos(trackingDurationSeconds);
    }
}
