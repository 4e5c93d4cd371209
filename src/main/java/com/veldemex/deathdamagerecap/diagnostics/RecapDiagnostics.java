/*
 * Writes optional single-line info entries tagged "[recap-debug]" for each stage of a recap:
 * accepted or discarded hits, frozen, sent, received, displayed and cleared. Every entry is gated
 * by DamageRecapConfig.enableDiagnosticLogging. Hit entries share one static AcceptedHitLogLimiter
 * that allows 10 per one-second interval. The count of suppressed hits is reported when the next
 * interval opens, or flushed earlier by logFrozen and logCleared. Player names, damage types and
 * reasons are escaped so that quotes, backslashes and line breaks cannot split or corrupt a log
 * line.
 */
package com.veldemex.deathdamagerecap.diagnostics;

import com.veldemex.deathdamagerecap.DeathDamageRecapMod;
import com.veldemex.deathdamagerecap.config.DamageRecapConfig;
import com.veldemex.deathdamagerecap.domain.DamageRecord;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Opt-in, structured correlation diagnostics for the complete recap pipeline. */
public final class RecapDiagnostics {

    private static final String PREFIX = "[recap-debug]";
    private static final int MAXIMUM_ACCEPTED_HIT_LOGS_PER_INTERVAL = 10;
    private static final long ACCEPTED_HIT_LOG_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(1);
    /**
     * One static limiter serves logAccepted and logDiscarded for all players, so both kinds of hit
     * entry draw from the same budget.
     */
    private static final AcceptedHitLogLimiter ACCEPTED_HIT_LOG_LIMITER =
            new AcceptedHitLogLimiter(MAXIMUM_ACCEPTED_HIT_LOGS_PER_INTERVAL,
                    ACCEPTED_HIT_LOG_INTERVAL_NANOS);

    private RecapDiagnostics() {}

    public static boolean isEnabled() {
        return DamageRecapConfig.enableDiagnosticLogging;
    }

    public static void logAccepted(String playerName,
                                   DamageRecord record,
                                   float healthBefore,
                                   float hurtAmount,
                                   float finalHealthDamage,
                                   float absorptionBefore,
                                   float absorptionAfter,
                                   float absorbedDamage,
                                   boolean finalDamageCanceled) {
        // The config flag is checked first, so no limiter slot is used and no suppression is
        // counted while logging is off.
        if (!isEnabled() || !acquireDamageDetailLog()) {
            return;
        }

        DeathDamageRecapMod.LOGGER.info(
                "{} accepted player=\"{}\" healthBefore={} hurt={} healthDamage={} absorptionBefore={} absorptionAfter={} absorbed={} canceled={} recorded={} cause={} traits={}",
                PREFIX,
                sanitize(playerName),
                Float.toString(healthBefore),
                Float.toString(hurtAmount),
                Float.toString(finalHealthDamage),
                Float.toString(absorptionBefore),
                Float.toString(absorptionAfter),
                Float.toString(absorbedDamage),
                finalDamageCanceled,
                Float.toString(record.getAmount()),
                describeCause(record.getPrimaryCause()),
                record.getObservedTraits());
    }

    public static void logDiscarded(String playerName,
                                    float healthBefore,
                                    float hurtAmount,
                                    float finalHealthDamage,
                                    float absorptionBefore,
                                    float absorptionAfter,
                                    float absorbedDamage,
                                    boolean finalDamageCanceled,
                                    float recordedAmount) {
        // Same gate as logAccepted; a discarded hit uses a slot from the shared hit budget.
        if (!isEnabled() || !acquireDamageDetailLog()) {
            return;
        }

        DeathDamageRecapMod.LOGGER.info(
                "{} discarded player=\"{}\" reason=no-positive-record healthBefore={} hurt={} healthDamage={} absorptionBefore={} absorptionAfter={} absorbed={} canceled={} recorded={}",
                PREFIX,
                sanitize(playerName),
                Float.toString(healthBefore),
                Float.toString(hurtAmount),
                Float.toString(finalHealthDamage),
                Float.toString(absorptionBefore),
                Float.toString(absorptionAfter),
                Float.toString(absorbedDamage),
                finalDamageCanceled,
                Float.toString(recordedAmount));
    }

    public static void logFrozen(String playerName, DeathRecap recap) {
        if (!isEnabled()) {
            return;
        }
        // Flushing first places the count of hits suppressed so far ahead of the recap entry and
        // resets that count so it is not reported twice. The limiter's emitted count is not reset,
        // so further hits in the same interval stay suppressed.
        flushAcceptedSuppression();
        DeathDamageRecapMod.LOGGER.info("{} frozen player=\"{}\" trackingWindowReset=true {}",
                PREFIX, sanitize(playerName), describeRecap(recap));
    }

    public static void logSent(String playerName, DeathRecap recap) {
        if (isEnabled()) {
            DeathDamageRecapMod.LOGGER.info("{} sent player=\"{}\" {}",
                    PREFIX, sanitize(playerName), describeRecap(recap));
        }
    }

    public static void logReceived(DeathRecap recap) {
        if (isEnabled()) {
            DeathDamageRecapMod.LOGGER.info("{} received {}", PREFIX, describeRecap(recap));
        }
    }

    public static void logDisplayed(int trackingDurationSeconds,
                                    double totalDamage,
                                    List<String> displayedRows) {
        if (isEnabled()) {
            // One decimal in the ROOT locale, so the separator is always '.', e.g. 12.345 becomes
            // "12.3".
            DeathDamageRecapMod.LOGGER.info("{} displayed duration={} total={} rows={}",
                    PREFIX,
                    trackingDurationSeconds,
                    String.format(Locale.ROOT, "%.1f", totalDamage),
                    displayedRows);
        }
    }

    public static void logCleared(String playerName, String reason) {
        if (!isEnabled()) {
            return;
        }
        flushAcceptedSuppression();
        DeathDamageRecapMod.LOGGER.info("{} cleared player=\"{}\" reason={}",
                PREFIX, sanitize(playerName), sanitize(reason));
    }

    /**
     * Produces text such as "duration=60 total=6.5
     * rows=[{kind=NORMAL,amount=2.5,cause={...},traits=[...]}, {kind=...,amount=4.0}]". Cause and
     * traits appear only for NORMAL rows.
     */
    static String describeRecap(DeathRecap recap) {
        StringBuilder description = new StringBuilder()
                .append("duration=").append(recap.getTrackingDurationSeconds())
                .append(" total=").append(Double.toString(total(recap)))
                .append(" rows=[");
        for (int i = 0; i < recap.getRows().size(); i++) {
            if (i > 0) {
                description.append(", ");
            }
            RecapRow row = recap.getRows().get(i);
            description.append("{kind=").append(row.getKind())
                    .append(",amount=").append(Float.toString(row.getAmount()));
            if (row.getKind() == RecapRow.Kind.NORMAL) {
                description.append(",cause=").append(describeCause(row.getPrimaryCause()))
                        .append(",traits=").append(row.getObservedTraits());
            }
            description.append('}');
        }
        return description.append(']').toString();
    }

    /**
     * The damage type is always wrapped in quotes. The two source types go through quoted(), so an
     * absent source prints as a bare null, which sets it apart from the text "null".
     */
    private static String describeCause(PrimaryCause cause) {
        return "{kind=" + cause.getKind()
                + ",type=\"" + sanitize(cause.getDamageType()) + "\""
                + ",immediate=" + quoted(cause.getImmediateSourceType())
                + ",true=" + quoted(cause.getTrueSourceType()) + '}';
    }

    /**
     * Adds the float row amounts in double, e.g. rows of 2.5 and 4.0 give 6.5.
     */
    private static double total(DeathRecap recap) {
        double total = 0.0d;
        for (RecapRow row : recap.getRows()) {
            total += row.getAmount();
        }
        return total;
    }

    private static String quoted(String value) {
        return value == null ? "null" : '"' + sanitize(value) + '"';
    }

    /**
     * Backslashes are escaped first so that the backslashes added by the later replacements are
     * not doubled again. For example, say "hi" becomes say \"hi\".
     */
    private static String sanitize(String value) {
        if (value == null) {
            return "null";
        }
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\t", "\\t");
    }

    private static void flushAcceptedSuppression() {
        logAcceptedSuppression(ACCEPTED_HIT_LOG_LIMITER.drainSuppressed());
    }

    /**
     * The limiter returns the previous interval's suppressed count when it opens a new interval,
     * and that summary is logged before this hit's own entry. For example, 14 hits in one second
     * give 10 entries and 4 suppressed; the first hit of the next second writes "suppressed=4" and
     * then its own entry.
     */
    private static boolean acquireDamageDetailLog() {
        int previousSuppressed = ACCEPTED_HIT_LOG_LIMITER.acquire(System.nanoTime());
        if (previousSuppressed == AcceptedHitLogLimiter.SUPPRESSED) {
            return false;
        }
        logAcceptedSuppression(previousSuppressed);
        return true;
    }

    /**
     * Zero means nothing to report. The -1 SUPPRESSED marker never reaches this method, because
     * acquireDamageDetailLog returns before calling it.
     */
    private static void logAcceptedSuppression(int suppressed) {
        if (suppressed <= 0) {
            return;
        }
        DeathDamageRecapMod.LOGGER.info("{} accepted-rate-limit suppressed={} intervalSeconds={}",
                PREFIX, suppressed,
                TimeUnit.NANOSECONDS.toSeconds(ACCEPTED_HIT_LOG_INTERVAL_NANOS));
    }
}
