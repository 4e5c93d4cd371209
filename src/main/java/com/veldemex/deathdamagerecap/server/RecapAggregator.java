package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.domain.DamageRecord;
import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Aggregates recorded damage by its primary cause before finite wire-domain conversion.
 *
 * <p>Internal accumulation remains in double precision and only crosses the protocol boundary as a
 * validated finite float.</p>
 */
public final class RecapAggregator {

    private static final int MAX_NORMAL_ROWS_WITH_OVERFLOW = 255;

    /**
     * Prevents instantiation of this stateless utility type.
     */
    private RecapAggregator() {
    }

    /**
     * Aggregates records, sorts with largest totals first, and collapses excess rows into Other.
     *
     * @param records recorded damage entries
     * @return up to 256 wire recap rows
     */
    public static List<RecapRow> aggregate(Collection<DamageRecord> records) {
        Objects.requireNonNull(records, "records");

        Map<PrimaryCause, Accumulator> byCause = new TreeMap<>();
        for (DamageRecord record : records) {
            Objects.requireNonNull(record, "record");
            Accumulator accumulator = byCause.computeIfAbsent(record.getPrimaryCause(), ignored -> new Accumulator());
            accumulator.add(record);
        }

        List<Map.Entry<PrimaryCause, Accumulator>> aggregates = new ArrayList<>(byCause.entrySet());
        aggregates.sort(Comparator.<Map.Entry<PrimaryCause, Accumulator>>comparingDouble(
                entry -> entry.getValue().getAmount()).reversed()
                .thenComparing(Map.Entry::getKey));

        if (aggregates.size() <= DeathRecap.MAX_ROWS) {
            return toRows(aggregates);
        }

        List<RecapRow> bounded = new ArrayList<>(DeathRecap.MAX_ROWS);
        for (int i = 0; i < MAX_NORMAL_ROWS_WITH_OVERFLOW; i++) {
            Map.Entry<PrimaryCause, Accumulator> entry = aggregates.get(i);
            bounded.add(entry.getValue().toRow(entry.getKey()));
        }

        double otherAmount = 0.0D;
        for (int i = MAX_NORMAL_ROWS_WITH_OVERFLOW; i < aggregates.size(); i++) {
            otherAmount += aggregates.get(i).getValue().toWireAmount();
        }
        bounded.add(RecapRow.other(toFiniteFloat(otherAmount)));
        return bounded;
    }

    /**
     * Converts aggregate entries to normal wire rows.
     *
     * @param aggregates aggregate entries
     * @return normal recap rows
     */
    private static List<RecapRow> toRows(List<Map.Entry<PrimaryCause, Accumulator>> aggregates) {
        List<RecapRow> rows = new ArrayList<>(aggregates.size());
        for (Map.Entry<PrimaryCause, Accumulator> entry : aggregates) {
            rows.add(entry.getValue().toRow(entry.getKey()));
        }
        return rows;
    }

    /**
     * Validates one aggregate as a finite positive wire float.
     *
     * @param value aggregate amount
     * @return validated wire amount
     */
    private static float toFiniteFloat(double value) {
        if (!(value > 0.0D) || value > Float.MAX_VALUE || Double.isInfinite(value)) {
            throw new IllegalArgumentException("Aggregated damage amount is not positive and finite");
        }
        return (float) value;
    }

    /**
     * Internal per-cause aggregate.
     */
    private static final class Accumulator {

        private double amount;
        private final EnumSet<DamageTrait> traits = EnumSet.noneOf(DamageTrait.class);

        /**
         * Adds one recorded damage entry.
         *
         * @param record damage record
         */
        void add(DamageRecord record) {
            this.amount += record.getAmount();
            if (this.amount > Float.MAX_VALUE || Double.isInfinite(this.amount)) {
                throw new IllegalArgumentException("Aggregated damage amount exceeds the wire format");
            }
            this.traits.addAll(record.getObservedTraits());
        }

        /**
         * Gets the double-precision aggregate amount.
         *
         * @return aggregate amount
         */
        double getAmount() {
            return this.amount;
        }

        /**
         * Converts the aggregate to its finite wire amount.
         *
         * @return wire amount
         */
        float toWireAmount() {
            return toFiniteFloat(this.amount);
        }

        /**
         * Converts this aggregate to a normal wire row.
         *
         * @param cause primary cause
         * @return recap row
         */
        RecapRow toRow(PrimaryCause cause) {
            return RecapRow.normal(cause, this.toWireAmount(), this.traits);
        }
    }
}
