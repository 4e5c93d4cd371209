/*
 * JUnit 5 tests that pin down the server-side rules of the death damage recap. They cover how a
 * begin call and a later complete call are paired per player and source. They also check how a
 * damage source becomes a cause and a trait set, how a per-player store ages records out and
 * freezes them, and how records are summed into recap rows. Each test builds its own objects, so
 * no state passes between tests. Every record comes from one helper that gives it a normal cause
 * with only a damage type, and all times are in nanoseconds.
 */
package com.veldemex.deathdamagerecap.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldemex.deathdamagerecap.domain.DamageRecord;
import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;

class ServerRulesTest {
    /**
     * Store times are nanoseconds, so the window edges below are written as multiples of this,
     * plus one nanosecond where the edge is crossed.
     */
    private static final long SECOND = TimeUnit.SECONDS.toNanos(1);

    /**
     * Traits go into an empty EnumSet first because EnumSet.copyOf throws on an empty plain
     * collection, which a call with no traits would pass.
     */
    private static DamageRecord record(String type, float amount, long at, DamageTrait... traits) {
        EnumSet<DamageTrait> set = EnumSet.noneOf(DamageTrait.class);
        set.addAll(Arrays.asList(traits));
        return new DamageRecord(PrimaryCause.normal(type, null, null), set, amount, at);
    }

    @Test
    void coordinatorPairsHurtWithDamageByIdentity() {
        DamageCaptureCoordinator capture = new DamageCaptureCoordinator();
        Object player = new Object();
        Object source = new Object();
        // A complete with no begin before it for this player is EMPTY, not a mismatch.
        assertEquals(DamageCaptureCoordinator.Status.EMPTY, capture.complete(player, source, 1.0F, 0.0F, false).getStatus());

        capture.begin(player, source, 5.0F, 3.0F);
        DamageCaptureCoordinator.Completion matched = capture.complete(player, source, 2.0F, 0.0F, false);
        assertEquals(DamageCaptureCoordinator.Status.MATCHED, matched.getStatus());
        // The recorded amount is the 5.0 given to begin, not the 2.0 given to complete.
        assertEquals(5.0F, matched.getRecordedAmount());

        capture.begin(player, source, 1.0F, 0.0F);
        capture.begin(player, source, 1.0F, 0.0F);
        // Pairing is by object identity, so a fresh source object mismatches. The mismatch also
        // leaves nothing pending, though two begins came before it.
        assertEquals(DamageCaptureCoordinator.Status.MISMATCH, capture.complete(player, new Object(), 1.0F, 0.0F, false).getStatus());
        assertEquals(0, capture.pendingCount());

        capture.begin(player, source, 1.0F, 0.0F);
        assertEquals(DamageCaptureCoordinator.Status.INVALID, capture.complete(player, source, Float.NaN, 0.0F, false).getStatus());

        capture.begin(player, source, 0.0F, 0.0F);
        capture.begin(player, source, 1.0F, Float.POSITIVE_INFINITY);
        // Neither a zero first amount nor an infinite second amount leaves an entry pending.
        assertEquals(0, capture.pendingCount());
        capture.begin(player, source, 1.0F, 0.0F);
        capture.begin(new Object(), source, 1.0F, 0.0F);
        // clearStale drops every pending entry and returns how many it dropped, here one for each
        // of two players.
        assertEquals(2, capture.clearStale());
        assertEquals(0, capture.pendingCount());
    }

    @Test
    void canceledDamageWithoutAbsorptionIsMatchedButNotPositive() {
        DamageCaptureCoordinator capture = new DamageCaptureCoordinator();
        Object player = new Object();
        capture.begin(player, player, 4.0F, 0.0F);
        DamageCaptureCoordinator.Completion completion = capture.complete(player, player, 4.0F, 0.0F, true);
        assertEquals(DamageCaptureCoordinator.Status.MATCHED, completion.getStatus());
        // A canceled complete still matches its begin, but with a zero fourth argument it carries
        // no positive amount.
        assertTrue(!completion.hasPositiveAmount());
    }

    @Test
    void snapshotReadsEveryTraitAndNamesPlayersGenerically() {
        EntityPlayerMP player = new EntityPlayerMP(new World(false), "Alex", UUID.randomUUID());
        DamageSource everything = new DamageSource("magic", player, player).setFireDamage().setProjectile()
                .setMagicDamage().setExplosion().setDamageBypassesArmor().setDamageIsAbsolute();
        DamageSourceSnapshotFactory.SourceSnapshot snapshot = new DamageSourceSnapshotFactory().snapshot(everything);
        assertEquals(EnumSet.allOf(DamageTrait.class), snapshot.getObservedTraits());
        // The attacker is named by its entity key, minecraft:player, not by the player name Alex.
        assertEquals(PrimaryCause.normal("magic", "minecraft:player", null), snapshot.getPrimaryCause());
        DamageSourceSnapshotFactory.SourceSnapshot none = new DamageSourceSnapshotFactory().snapshot(null);
        // A null source gives an unknown cause and no traits instead of failing.
        assertEquals(PrimaryCause.unknown(null, null), none.getPrimaryCause());
        assertTrue(none.getObservedTraits().isEmpty());
    }

    @Test
    void storeExpiresPastTheWindowEdgeFreezesAndClears() {
        PlayerDamageStore store = new PlayerDamageStore();
        UUID id = UUID.randomUUID();
        store.record(id, record("fall", 1.0F, 0L));
        store.record(id, record("fall", 2.0F, SECOND));
        store.maintain(id, 5 * SECOND, 5);
        // At 5 s the record made at 0 is exactly 5 seconds old and stays. One nanosecond later it
        // is dropped, so the window edge is inclusive and the last argument counts seconds.
        assertEquals(2, store.trackingRecordCount(id));
        store.maintain(id, 5 * SECOND + 1, 5);
        assertEquals(1, store.trackingRecordCount(id));

        // Freezing returns the surviving 2.0 record and empties the tracking list, so the later
        // freeze at 7 s finds nothing.
        assertEquals(2.0F, store.freezeLatest(id, 5 * SECOND + 1, 5).getRows().get(0).getAmount());
        assertEquals(0, store.trackingRecordCount(id));
        assertTrue(store.freezeLatest(id, 7 * SECOND, 5).getRows().isEmpty());
        store.clear(id);
        assertNull(store.getLatest(id));
        // A window of 4 is rejected while 5 is accepted above.
        assertThrows(IllegalArgumentException.class, () -> store.freezeLatest(id, 0L, 4));
    }

    @Test
    void aggregatorSumsByCauseLargestFirstWithTiesInCauseOrder() {
        List<RecapRow> rows = RecapAggregator.aggregate(Arrays.asList(
                record("mob", 1.0F, 0L),
                record("lava", 2.0F, 0L, DamageTrait.FIRE),
                record("mob", 2.0F, 0L),
                record("fall", 2.0F, 0L),
                record("lava", 1.0F, 0L, DamageTrait.BYPASSES_ARMOR)));
        // mob and lava both sum to 3.0 and mob arrives first, yet lava leads, so ties do not
        // follow arrival order. fall, at 2.0, comes last.
        assertEquals(Arrays.asList("lava", "mob", "fall"), Arrays.asList(
                rows.get(0).getPrimaryCause().getDamageType(),
                rows.get(1).getPrimaryCause().getDamageType(),
                rows.get(2).getPrimaryCause().getDamageType()));
        // Traits of records sharing a cause are merged into one set.
        assertEquals(EnumSet.of(DamageTrait.FIRE, DamageTrait.BYPASSES_ARMOR), rows.get(0).getObservedTraits());
    }

    @Test
    void aggregatorFoldsCausesPast255IntoOneOtherRow() {
        List<DamageRecord> records = new ArrayList<>();
        for (int i = 0; i < 258; i++) {
            records.add(record(String.format("type%03d", i), 1000.0F - i, 0L));
        }
        assertEquals(256, RecapAggregator.aggregate(records.subList(0, 256)).size());
        List<RecapRow> rows = RecapAggregator.aggregate(records);
        assertEquals(256, rows.size());
        assertEquals(RecapRow.Kind.NORMAL, rows.get(254).getKind());
        assertEquals(RecapRow.Kind.OTHER, rows.get(255).getKind());
        // Types 255 to 257 carry 1000 minus their index, the three smallest amounts, and only they
        // are summed into the OTHER row.
        assertEquals(745.0F + 744.0F + 743.0F, rows.get(255).getAmount());
    }
}
