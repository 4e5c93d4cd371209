/*
 * Assembles a finished recap: an ordered, bounded list of rows plus the tracking window length in
 * seconds. The constructor enforces every structural rule up front, so the getters return the
 * stored values unchanged.
 */
package com.veldemex.deathdamagerecap.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class DeathRecap {
    public static final int MIN_TRACKING_DURATION_SECONDS = 5;
    public static final int MAX_TRACKING_DURATION_SECONDS = 300;
    public static final int MAX_ROWS = 256;

    private final List<RecapRow> rows;
    private final int trackingDurationSeconds;

    /**
     * An empty list is accepted, and rows keep the order they were given. A null list or a null
     * row throws NullPointerException.
     */
    public DeathRecap(List<RecapRow> rows, int trackingDurationSeconds)
    {
        Objects.requireNonNull(rows, "rows");
        if (rows.size() > MAX_ROWS)
        {
            throw new IllegalArgumentException("A Death Recap may contain at most " + MAX_ROWS + " rows");
        }
        if (trackingDurationSeconds < MIN_TRACKING_DURATION_SECONDS
            || trackingDurationSeconds > MAX_TRACKING_DURATION_SECONDS)
        {
            throw new IllegalArgumentException("Invalid Tracking Window duration");
        }

        // Rows go into a private copy wrapped as unmodifiable, so the caller can change its own
        // list afterwards without affecting this recap.
        List<RecapRow> copy = new ArrayList<>(rows.size());
        Set<PrimaryCause> normalCauses = new HashSet<>();
        boolean foundOther = false;
        for (RecapRow row : rows)
        {
            Objects.requireNonNull(row, "row");
            // OTHER rows carry a null cause, so they are counted apart and never enter the cause
            // set. A second OTHER row throws.
            if (row.getKind() == RecapRow.Kind.OTHER)
            {
                if (foundOther)
                {
                    throw new IllegalArgumentException("A Death Recap may contain only one Other row");
                }
                foundOther = true;
            }
            else if (!normalCauses.add(row.getPrimaryCause()))
            {
                // Set.add returned false, which means a normal row with a cause equal by equals
                // and hashCode was already seen.
                throw new IllegalArgumentException("Duplicate Primary Cause row");
            }
            copy.add(row);
        }

        this.rows = Collections.unmodifiableList(copy);
        this.trackingDurationSeconds = trackingDurationSeconds;
    }

    public List<RecapRow> getRows()
    {
        return this.rows;
    }

    public int getTrackingDurationSeconds()
    {
        return this.trackingDurationSeconds;
    }
}
