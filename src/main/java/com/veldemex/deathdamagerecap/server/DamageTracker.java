/*
 * Connects Forge server events to the damage capture pipeline for players. A lowest-priority hurt
 * event pushes the incoming amount and current absorption through DamageCaptureCoordinator.begin.
 * The following damage event pops and matches that entry, and only a matched positive amount
 * becomes a DamageRecord in PlayerDamageStore, with a cause snapshot and a nanoTime stamp. Player
 * ticks expire old records and clear leftover contexts, a death freezes the window into a recap
 * and sends a clickable chat link, and a logout drops the player's data. All state is static, and
 * correlation warnings are limited to one log line per five-second window.
 */
package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.DeathDamageRecapMod;
import com.veldemex.deathdamagerecap.config.DamageRecapConfig;
import com.veldemex.deathdamagerecap.diagnostics.RecapDiagnostics;
import com.veldemex.deathdamagerecap.domain.DamageRecord;
import com.veldemex.deathdamagerecap.domain.DeathRecap;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Forge event boundary for server-side damage capture and final recapitulation.
 */
@Mod.EventBusSubscriber(modid = "deathdamagerecap")
public final class DamageTracker {
    private static final long WARNING_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(5L);
    private static final PlayerDamageStore STORE = new PlayerDamageStore();
    private static final DamageCaptureCoordinator CAPTURE = new DamageCaptureCoordinator();
    private static final DamageSourceSnapshotFactory SNAPSHOTS = new DamageSourceSnapshotFactory();
    /**
     * Together these three fields run the warning throttle in warnCorrelation; the flag makes the
     * very first warning log regardless of the zero initial deadline.
     */
    private static long nextWarningAt;
    private static boolean warningWindowStarted;
    private static int suppressedWarnings;

    private DamageTracker() {}

    /** Runs last so the final hurt amount and cancellation state are seen. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Skips worlds whose field_72995_K flag is set, non-EntityPlayerMP victims, events that
        // are already canceled and amounts that are not finite and positive, so begin only sees
        // values it would accept.
        if (event.getEntityLiving().field_70170_p.field_72995_K
                || !(event.getEntityLiving() instanceof EntityPlayerMP) || event.isCanceled()
                || !(event.getAmount() > 0.0f) || Float.isInfinite(event.getAmount())
                || Float.isNaN(event.getAmount())) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityLiving();
        // The func_110139_bj value is captured before damage applies, as the absorption-before
        // figure that complete later compares with the value after.
        CAPTURE.begin(player, event.getSource(), event.getAmount(), player.func_110139_bj());
    }

    /** Runs last to read the final event arguments and absorption. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Canceled damage events are not skipped here; the cancel flag is passed into complete so
        // the pending hurt entry is still popped.
        if (event.getEntityLiving().field_70170_p.field_72995_K
                || !(event.getEntityLiving() instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityLiving();
        DamageCaptureCoordinator.Completion completion = CAPTURE.complete(
                player, event.getSource(), event.getAmount(), player.func_110139_bj(),
                event.isCanceled());
        // EMPTY, MISMATCH and INVALID all produce a throttled warning, for example "completion
        // mismatch", and nothing is stored.
        if (completion.getStatus() != DamageCaptureCoordinator.Status.MATCHED) {
            warnCorrelation("completion " + completion.getStatus().name().toLowerCase());
            return;
        }
        // A matched completion whose recorded amount is zero or less is logged as discarded and
        // never enters the store.
        if (!completion.hasPositiveAmount()) {
            RecapDiagnostics.logDiscarded(player.func_70005_c_(), player.func_110143_aJ(),
                    completion.getHurtAmount(), completion.getFinalHealthDamage(),
                    completion.getAbsorptionBefore(), completion.getAbsorptionAfter(),
                    completion.getAbsorbedDamage(), completion.isFinalDamageCanceled(),
                    completion.getRecordedAmount());
            return;
        }
        DamageSourceSnapshotFactory.SourceSnapshot snapshot = SNAPSHOTS.snapshot(event.getSource());
        DamageRecord record = new DamageRecord(snapshot.getPrimaryCause(), snapshot.getObservedTraits(),
                completion.getRecordedAmount(), System.nanoTime());
        STORE.record(player.func_110124_au(), record);
        RecapDiagnostics.logAccepted(player.func_70005_c_(), record,
                player.func_110143_aJ(), completion.getHurtAmount(), completion.getFinalHealthDamage(),
                completion.getAbsorptionBefore(), completion.getAbsorptionAfter(),
                completion.getAbsorbedDamage(), completion.isFinalDamageCanceled());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Works only in the END phase and skips worlds whose field_72995_K flag is set, so
        // maintenance runs once per tick on the server side.
        if (event.phase != TickEvent.Phase.END || event.player.field_70170_p.field_72995_K) return;
        STORE.maintain(event.player.func_110124_au(), System.nanoTime(), effectiveTrackingDuration());
        // Any hurt context still pending on this thread at a player's tick end never received its
        // damage event, so it is cleared and counted as stale.
        int staleContexts = CAPTURE.clearStale();
        if (staleContexts > 0) {
            warnCorrelation("cleared " + staleContexts + " stale context(s)");
        }
    }

    /** Freezes the Tracking Window into the latest recap and offers a clickable link to it. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        // A canceled death leaves the tracking window running and freezes no recap.
        if (event.getEntityLiving().field_70170_p.field_72995_K
                || !(event.getEntityLiving() instanceof EntityPlayerMP) || event.isCanceled()) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityLiving();
        // A recap is frozen and stored even when the window holds no records; the command then
        // reports that no damage was recorded.
        DeathRecap recap = STORE.freezeLatest(
                player.func_110124_au(), System.nanoTime(), effectiveTrackingDuration());
        RecapDiagnostics.logFrozen(player.func_70005_c_(), recap);
        ITextComponent message = new TextComponentString("[RECAP]");
        // The link text is gold and bold, and clicking it runs the same "/deathrecap show" command
        // that CommandDeathRecap handles.
        Style style = new Style()
                .func_150238_a(TextFormatting.GOLD).func_150227_a(true)
                .func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/deathrecap show"));
        message.func_150255_a(style);
        ITextComponent prefix = new TextComponentString("You died! Click here to view your: ");
        prefix.func_150257_a(message);
        player.func_145747_a(prefix);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        // Removes both the active window and the frozen recap, so the command finds nothing for
        // this player afterwards.
        STORE.clear(event.player.func_110124_au());
        RecapDiagnostics.logCleared(event.player.func_70005_c_(), "logout");
        int staleContexts = CAPTURE.clearStale();
        if (staleContexts > 0) {
            warnCorrelation("cleared " + staleContexts + " context(s) at logout");
        }
    }

    /**
     * Returns null before the player's first frozen death and after logout.
     */
    public static DeathRecap getRecap(UUID playerId) { return STORE.getLatest(playerId); }

    /**
     * Clamps the configured seconds into the DeathRecap range, because PlayerDamageStore throws
     * for durations outside it; a configured value above MAX_TRACKING_DURATION_SECONDS becomes
     * that maximum.
     */
    private static int effectiveTrackingDuration() {
        return Math.max(DeathRecap.MIN_TRACKING_DURATION_SECONDS,
                Math.min(DeathRecap.MAX_TRACKING_DURATION_SECONDS, DamageRecapConfig.trackingWindowSeconds));
    }

    /**
     * Example: a warning logs at time t, three more within five seconds only raise the counter,
     * and a fourth at t+6s logs with "(3 similar warning(s) suppressed)" and resets the counter to
     * zero.
     */
    private static void warnCorrelation(String reason) {
        long now = System.nanoTime();
        // Signed interval arithmetic keeps suppression correct across System.nanoTime overflow.
        if (!warningWindowStarted || now - nextWarningAt >= 0L) {
            String suffix = suppressedWarnings == 0 ? ""
                    : " (" + suppressedWarnings + " similar warning(s) suppressed)";
            DeathDamageRecapMod.LOGGER.warn("Damage capture correlation {}{}", reason, suffix);
            suppressedWarnings = 0;
            nextWarningAt = now + WARNING_INTERVAL_NANOS;
            warningWindowStarted = true;
        } else if (suppressedWarnings < Integer.MAX_VALUE) {
            suppressedWarnings++;
        }
    }
}
