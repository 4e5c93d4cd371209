package com.veldemex.deathdamagerecap.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class DomainRulesTest {

    @Test
    void recordedAmountAddsConsumedAbsorptionAndRejectsBadInput() {
        assertEquals(8.0F, RecordedDamageAmount.calculate(4.0F, 6.0F, 2.0F, false));
        assertEquals(4.0F, RecordedDamageAmount.calculate(4.0F, 6.0F, 2.0F, true));
        assertEquals(3.0F, RecordedDamageAmount.calculate(3.0F, 1.0F, 5.0F, false));
        assertThrows(IllegalArgumentException.class, () -> RecordedDamageAmount.calculate(Float.NaN, 0.0F, 0.0F, false));
        assertThrows(IllegalArgumentException.class, () -> RecordedDamageAmount.calculate(1.0F, -1.0F, 0.0F, false));
        assertThrows(IllegalArgumentException.class,
                () -> RecordedDamageAmount.calculate(Float.MAX_VALUE, Float.MAX_VALUE, 0.0F, false));
    }

    @Test
    void untrustedInputBecomesUnknownAndPlayersAreGeneric() {
        PrimaryCause bad = PrimaryCause.fromUntrusted(" fire", "minecraft:zombie", false, "bad\ntype", false);
        assertEquals(PrimaryCause.Kind.UNKNOWN, bad.getKind());
        assertEquals("Unknown", bad.getDamageType());
        assertEquals("minecraft:zombie", bad.getImmediateSourceType());
        assertNull(bad.getTrueSourceType());

        PrimaryCause players = PrimaryCause.fromUntrusted("player", "anything", true, null, true);
        assertEquals("minecraft:player", players.getImmediateSourceType());
        assertNull(players.getTrueSourceType());
        assertNull(PrimaryCause.normal("mob", "minecraft:zombie", "minecraft:zombie").getTrueSourceType());
        assertThrows(IllegalArgumentException.class, () -> PrimaryCause.normal("mob", "", null));
    }

    @Test
    void componentsAreBoundedBy256Utf8Bytes() {
        assertTrue(PrimaryCause.isValidComponent(String.join("", Collections.nCopies(256, "a"))));
        assertFalse(PrimaryCause.isValidComponent(String.join("", Collections.nCopies(129, "\u00e9"))));
        assertFalse(PrimaryCause.isValidComponent("a\ud800b"));
        assertFalse(PrimaryCause.isValidComponent("a\u0007b"));
    }

    @Test
    void causesOrderByKindTypeThenSourcesWithAbsentFirst() {
        List<PrimaryCause> causes = new ArrayList<>(Arrays.asList(
                PrimaryCause.unknown(null, null),
                PrimaryCause.normal("mob", "minecraft:zombie", null),
                PrimaryCause.normal("mob", null, null),
                PrimaryCause.normal("fall", null, null)));
        Collections.sort(causes);
        assertEquals(Arrays.asList(
                PrimaryCause.normal("fall", null, null),
                PrimaryCause.normal("mob", null, null),
                PrimaryCause.normal("mob", "minecraft:zombie", null),
                PrimaryCause.unknown(null, null)), causes);
    }

    @Test
    void deathRecapRejectsTooManyRowsDuplicatesAndBadDurations() {
        RecapRow fall = RecapRow.normal(PrimaryCause.normal("fall", null, null), 1.0F, EnumSet.noneOf(DamageTrait.class));
        assertThrows(IllegalArgumentException.class, () -> new DeathRecap(Arrays.asList(fall, fall), 60));
        assertThrows(IllegalArgumentException.class,
                () -> new DeathRecap(Arrays.asList(RecapRow.other(1.0F), RecapRow.other(2.0F)), 60));
        assertThrows(IllegalArgumentException.class, () -> new DeathRecap(Collections.singletonList(fall), 4));
        assertThrows(IllegalArgumentException.class, () -> new DeathRecap(Collections.singletonList(fall), 301));
        List<RecapRow> rows = new ArrayList<>();
        for (int i = 0; i < 257; i++) {
            rows.add(RecapRow.normal(PrimaryCause.normal("type" + i, null, null), 1.0F, EnumSet.noneOf(DamageTrait.class)));
        }
        assertThrows(IllegalArgumentException.class, () -> new DeathRecap(rows, 60));
        assertEquals(256, new DeathRecap(rows.subList(0, 256), 60).getRows().size());
        assertThrows(IllegalArgumentException.class, () -> RecapRow.other(0.0F));
    }

    @Test
    void traitMasksRoundTripAndRejectUnknownBits() {
        EnumSet<DamageTrait> traits = EnumSet.of(DamageTrait.FIRE, DamageTrait.MAGIC, DamageTrait.ABSOLUTE);
        assertEquals(0b100101, DamageTrait.toProtocolMask(traits));
        assertEquals(traits, DamageTrait.fromProtocolMask(0b100101));
        assertEquals(63, DamageTrait.getKnownMask());
        assertThrows(IllegalArgumentException.class, () -> DamageTrait.fromProtocolMask(64));
    }
}
