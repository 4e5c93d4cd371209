package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.domain.RecordedDamageAmount;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pairs hurt callbacks with the Forge damage callback that follows them, per thread and by reference.
 * Identity uses damage source and victim together to isolate same-thread callbacks without metadata.
 */
public final class DamageCaptureCoordinator {
    /** Reasons that prevent a candidate from reaching aggregation. */
    public enum Status {
        /** Public Forge callbacks match and one positive amount is ready. */
        MATCHED,
        /** Finalization found no pending candidate. */
        EMPTY,
        /** Identity mismatch leaves the frame boundary untrusted. */
        MISMATCH,
        /** Finalization arithmetic rejected the Recorded Damage Amount. */
        INVALID
    }

    private final ThreadLocal<Deque<PendingDamage>> pending =
            ThreadLocal.withInitial(ArrayDeque::new);

    /** Stores finite positive hurt evidence together with a finite, non-negative absorption value. */
    public void begin(Object target, Object source, float hurtAmount, float absorptionBefore) {
        if (!(hurtAmount > 0.0f) || Float.isInfinite(hurtAmount) || Float.isNaN(hurtAmount)
                || absorptionBefore < 0.0f || Float.isInfinite(absorptionBefore)
                || Float.isNaN(absorptionBefore)) {
            return;
        }
        pending.get().push(new PendingDamage(target, source, hurtAmount, absorptionBefore));
    }

    /** Finalizes the most recent context; a mismatch discards every pending context. */
    public Completion complete(Object target, Object source, float finalHealthDamage,
                               float absorptionAfter, boolean finalDamageCanceled) {
        Deque<PendingDamage> stack = pending.get();
        if (stack.isEmpty()) {
            pending.remove();
            return Completion.failure(Status.EMPTY);
        }
        PendingDamage candidate = stack.pop();
        if (candidate.target != target || candidate.source != source) {
            stack.clear();
            pending.remove();
            return Completion.failure(Status.MISMATCH);
        }
        if (stack.isEmpty()) pending.remove();
        try {
            float amount = RecordedDamageAmount.calculate(
                    finalHealthDamage, candidate.absorptionBefore, absorptionAfter,
                    finalDamageCanceled);
            return Completion.matched(amount, candidate.hurtAmount, finalHealthDamage,
                    candidate.absorptionBefore, absorptionAfter, finalDamageCanceled);
        } catch (IllegalArgumentException exception) {
            return Completion.failure(Status.INVALID);
        }
    }

    /** Clears every context from abandoned frames on the current server thread. */
    public int clearStale() {
        Deque<PendingDamage> stack = pending.get();
        int count = stack.size();
        stack.clear();
        pending.remove();
        return count;
    }

    /** Returns the current thread's context depth without keeping empty storage. */
    public int pendingCount() {
        Deque<PendingDamage> stack = pending.get();
        int count = stack.size();
        if (count == 0) {
            pending.remove();
        }
        return count;
    }

    private static final class PendingDamage {
        private final Object target;
        private final Object source;
        private final float hurtAmount;
        private final float absorptionBefore;

        private PendingDamage(Object target, Object source, float hurtAmount,
                              float absorptionBefore) {
            this.target = target;
            this.source = source;
            this.hurtAmount = hurtAmount;
            this.absorptionBefore = absorptionBefore;
        }
    }

    /** Final absorption-aware amount paired with the values used for diagnostics. */
    public static final class Completion {
        private final Status status;
        private final float recordedAmount;
        private final float hurtAmount;
        private final float finalHealthDamage;
        private final float absorptionBefore;
        private final float absorptionAfter;
        private final boolean finalDamageCanceled;

        private Completion(Status status, float recordedAmount, float hurtAmount,
                           float finalHealthDamage, float absorptionBefore,
                           float absorptionAfter, boolean finalDamageCanceled) {
            this.status = status;
            this.recordedAmount = recordedAmount;
            this.hurtAmount = hurtAmount;
            this.finalHealthDamage = finalHealthDamage;
            this.absorptionBefore = absorptionBefore;
            this.absorptionAfter = absorptionAfter;
            this.finalDamageCanceled = finalDamageCanceled;
        }

        static Completion matched(float recordedAmount, float hurtAmount,
                                  float finalHealthDamage, float absorptionBefore,
                                  float absorptionAfter, boolean finalDamageCanceled) {
            return new Completion(Status.MATCHED, recordedAmount, hurtAmount,
                    finalHealthDamage, absorptionBefore, absorptionAfter,
                    finalDamageCanceled);
        }

        static Completion failure(Status status) {
            return new Completion(status, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false);
        }

        public Status getStatus() { return status; }
        public float getRecordedAmount() { return recordedAmount; }
        public float getHurtAmount() { return hurtAmount; }
        public float getFinalHealthDamage() { return finalHealthDamage; }
        public float getAbsorptionBefore() { return absorptionBefore; }
        public float getAbsorptionAfter() { return absorptionAfter; }
        public float getAbsorbedDamage() {
            return Math.max(0.0f, absorptionBefore - absorptionAfter);
        }
        public boolean isFinalDamageCanceled() { return finalDamageCanceled; }
        /** Matched, positive ready damage only; a confirmed zero remains terminal. */
        public boolean hasPositiveAmount() {
            return status == Status.MATCHED && recordedAmount > 0.0f;
        }
    }
}
