/*
 * One line of a DeathRecap: either a NORMAL row for a specific cause, or an OTHER row that has an
 * amount but no cause and no traits. Both kinds use DamageRecord's checks, so a row's amount is
 * always positive and finite and its trait set is an unmodifiable copy.
 */
package com.veldemex.deathdamagerecap.domain;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class RecapRow
{
    public enum Kind
    {
        NORMAL(0),
        OTHER(1);

        private final int protocolId;

        Kind(int protocolId)
        {
            this.protocolId = protocolId;
        }

        public int getProtocolId()
        {
            return protocolId;
        }

        /**
         * Maps an integer id back to a row kind. Any id other than 0 or 1 throws.
         */
        public static Kind fromProtocolId(int protocolId)
        {
            for (Kind kind : values())
            {
                if (kind.protocolId == protocolId)
                {
                    return kind;
                }
            }
            throw new IllegalArgumentException("Unknown Recap row kind: " + protocolId);
        }
    }

    private final Kind kind;
    private final PrimaryCause primaryCause;
    private final float amount;
    private final Set<DamageTrait> observedTraits;

    /**
     * The constructor is private so rows come only from the two factories, which tie the kind to
     * whether a cause is present.
     */
    private RecapRow(
        Kind kind,
        PrimaryCause primaryCause,
        float amount,
        Set<DamageTrait> observedTraits
    )
    {
        this.kind = Objects.requireNonNull(kind, "kind");
        // Null only for OTHER rows. Callers must check getKind before using the cause, as
        // DeathRecap does.
        this.primaryCause = primaryCause;
        this.amount = DamageRecord.requirePositiveFinite(amount, "amount");
        this.observedTraits = DamageRecord.immutableTraits(observedTraits);
    }

    public static RecapRow normal(PrimaryCause primaryCause, float amount, Set<DamageTrait> observedTraits)
    {
        return new RecapRow(Kind.NORMAL, Objects.requireNonNull(primaryCause, "primaryCause"), amount, observedTraits);
    }

    public static RecapRow other(float amount)
    {
        // OTHER rows never carry traits. The empty set still goes through immutableTraits, which
        // handles the empty case.
        return new RecapRow(Kind.OTHER, null, amount, Collections.emptySet());
    }

    public Kind getKind()
    {
        return this.kind;
    }

    public PrimaryCause getPrimaryCause()
    {
        return this.primaryCause;
    }

    public float getAmount()
    {
        return this.amount;
    }

    public Set<DamageTrait> getObservedTraits()
    {
        return this.observedTraits;
    }
}
