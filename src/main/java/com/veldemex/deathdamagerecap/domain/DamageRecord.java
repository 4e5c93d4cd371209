/*
 * Holds one validated damage event: a cause, the traits seen with it, a strictly positive finite
 * amount and a timestamp. The two static helpers are package-visible so that RecapRow applies the
 * same trait copying and amount rules.
 */
package com.veldemex.deathdamagerecap.domain;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public final class DamageRecord {
    private final PrimaryCause primaryCause;
    private final Set<DamageTrait> observedTraits;
    private final float amount;
    private final long captureTimestamp;

    public DamageRecord(
        PrimaryCause primaryCause,
        Set<DamageTrait> observedTraits,
        float amount,
        long captureTimestamp
    )
    {
        this.primaryCause = Objects.requireNonNull(primaryCause, "primaryCause");
        // Copying into a new set means later changes to the caller's set do not show through
        // getObservedTraits.
        this.observedTraits = immutableTraits(observedTraits);
        this.amount = requirePositiveFinite(amount, "amount");
        this.captureTimestamp = captureTimestamp;
    }

    public PrimaryCause getPrimaryCause()
    {
        return this.primaryCause;
    }

    public Set<DamageTrait> getObservedTraits()
    {
        return this.observedTraits;
    }

    public float getAmount()
    {
        return this.amount;
    }

    public long getCaptureTimestamp()
    {
        return this.captureTimestamp;
    }

    static Set<DamageTrait> immutableTraits(Set<DamageTrait> traits)
    {
        Objects.requireNonNull(traits, "traits");
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, because it
        // cannot find the enum type, so the empty case builds the set from the class instead.
        EnumSet<DamageTrait> copy = traits.isEmpty()
            ? EnumSet.noneOf(DamageTrait.class)
            : EnumSet.copyOf(traits);
        return Collections.unmodifiableSet(copy);
    }

    static float requirePositiveFinite(float value, String fieldName)
    {
        // NaN fails every comparison, so it needs its own check. Zero is rejected along with
        // negatives.
        if (value <= 0.0f || Float.isInfinite(value) || Float.isNaN(value))
        {
            throw new IllegalArgumentException(fieldName + " must be positive and finite");
        }

        return value;
    }
}
