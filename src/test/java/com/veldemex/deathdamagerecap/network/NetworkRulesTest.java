/*
 * Checks RecapPacketCodec and NetworkProtocol. The tests hand-build payloads with header and
 * normalRow in the codec's layout: duration, row count, then for each row a kind byte and a float
 * amount, and for normal rows a cause kind, a length-prefixed type, two flags and an int trait
 * mask. decode must reject each fault with its own DecoderException message.
 */
package com.veldemex.deathdamagerecap.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class NetworkRulesTest {

    /**
     * Writes the tracking duration and the row count as two ints, in the order decode reads them.
     */
    private static ByteBuf header(int duration, int rows) {
        return Unpooled.buffer().writeInt(duration).writeInt(rows);
    }

    /** A normal row up to its trait mask, with the given damage type bytes. */
    private static ByteBuf normalRow(ByteBuf buffer, int causeKind, byte[] type) {
        // Row kind 0 is a normal row and cause kind 0 a normal cause; the two false flags end the
        // part before the trait mask, which callers append with writeInt.
        buffer.writeByte(0).writeFloat(1.0F).writeByte(causeKind).writeShort(type.length).writeBytes(type);
        return buffer.writeBoolean(false).writeBoolean(false);
    }

    /**
     * The DecoderException message must equal message exactly.
     */
    private static void assertRejected(String message, ByteBuf buffer) {
        assertEquals(message, assertThrows(DecoderException.class, () -> RecapPacketCodec.decode(buffer)).getMessage());
    }

    @Test
    void recapRoundTripsWithEveryRowKind() {
        // Covers a normal cause with both sources and two traits, an unknown cause with only an
        // immediate source, and an Other row, under a 42 second window.
        DeathRecap recap = new DeathRecap(Arrays.asList(
                RecapRow.normal(PrimaryCause.normal("arrow", "minecraft:arrow", "minecraft:skeleton"), 4.5F,
                        EnumSet.of(DamageTrait.PROJECTILE, DamageTrait.ABSOLUTE)),
                RecapRow.normal(PrimaryCause.unknown("minecraft:zombie", null), 2.0F, EnumSet.noneOf(DamageTrait.class)),
                RecapRow.other(1.25F)), 42);
        ByteBuf buffer = Unpooled.buffer();
        RecapPacketCodec.encode(buffer, recap);
        DeathRecap decoded = RecapPacketCodec.decode(buffer);
        assertEquals(42, decoded.getTrackingDurationSeconds());
        for (int i = 0; i < 3; i++) {
            RecapRow sent = recap.getRows().get(i);
            RecapRow received = decoded.getRows().get(i);
            assertEquals(sent.getKind(), received.getKind());
            assertEquals(sent.getPrimaryCause(), received.getPrimaryCause());
            assertEquals(sent.getAmount(), received.getAmount());
            assertEquals(sent.getObservedTraits(), received.getObservedTraits());
        }
    }

    @Test
    void malformedPayloadsAreRejected() {
        byte[] fall = "fall".getBytes(StandardCharsets.US_ASCII);
        // Four bytes hold the duration but no row count.
        assertRejected("Truncated Recap payload", Unpooled.buffer().writeInt(60));
        // A duration of 4 and a row count above 256 are refused before any row is read.
        assertRejected("Invalid Tracking Window duration", header(4, 0));
        assertRejected("Invalid Recap row count", header(60, 257));
        // A normal row needs a cause after its amount, so stopping after the float is truncation.
        assertRejected("Truncated Recap payload", header(60, 1).writeByte(0).writeFloat(1.0F));
        assertRejected("Unknown Recap row kind", header(60, 1).writeByte(2).writeFloat(1.0F));
        assertRejected("Damage amount must be positive and finite", header(60, 1).writeByte(1).writeFloat(Float.NaN));
        // Row kind 1 is the Other row, which carries only an amount and may appear once.
        assertRejected("Duplicate Other row", header(60, 2).writeByte(1).writeFloat(1.0F).writeByte(1).writeFloat(1.0F));
        assertRejected("Unknown Primary Cause kind", normalRow(header(60, 1), 2, fall).writeInt(0));
        // Cause kind 1 is Unknown, whose damage type must be the fixed fallback rather than fall.
        assertRejected("Unknown cause must use the fixed fallback", normalRow(header(60, 1), 1, fall).writeInt(0));
        // Type lengths of 0 and 257 are refused; 1 to 256 bytes matches the 256 byte limit on
        // cause components.
        assertRejected("Invalid identifier byte length", normalRow(header(60, 1), 0, new byte[0]).writeInt(0));
        assertRejected("Invalid identifier byte length", normalRow(header(60, 1), 0, new byte[257]).writeInt(0));
        // A lone lead byte with no continuation byte is malformed UTF-8.
        assertRejected("Malformed UTF-8 identifier", normalRow(header(60, 1), 0, new byte[] {(byte) 0xC3}).writeInt(0));
        // A leading space makes the value invalid even though its bytes are well-formed.
        assertRejected("Invalid identifier value", normalRow(header(60, 1), 0, " x".getBytes(StandardCharsets.US_ASCII)).writeInt(0));
        // Bit 64 lies outside the known mask of 63.
        assertRejected("Unknown Damage Trait bits", normalRow(header(60, 1), 0, fall).writeInt(64));
        // Each fall row decodes fine alone, but two rows with the same cause break the recap's
        // no-duplicate rule, reported as a malformed payload.
        assertRejected("Malformed Recap payload",
                normalRow(header(60, 2), 0, fall).writeInt(0).writeBytes(normalRow(Unpooled.buffer(), 0, fall)).writeInt(0));
        // A byte left after the declared rows is refused rather than ignored.
        assertRejected("Unexpected trailing Recap data", normalRow(header(60, 1), 0, fall).writeInt(0).writeByte(0));
    }

    @Test
    void remoteMustRunTheSameProtocol() {
        // Only the matching version passes; a missing entry and version 2.0.0 fail, with reasons
        // that state the requirement and quote the remote version.
        assertTrue(NetworkProtocol.checkRemote(Collections.singletonMap("deathdamagerecap", "1.0.0"), "deathdamagerecap").isCompatible());
        NetworkProtocol.Compatibility missing = NetworkProtocol.checkRemote(Collections.emptyMap(), "deathdamagerecap");
        assertFalse(missing.isCompatible());
        assertEquals("Damage Recap is required on both client and server.", missing.getReason());
        NetworkProtocol.Compatibility other = NetworkProtocol.checkRemote(Collections.singletonMap("deathdamagerecap", "2.0.0"), "deathdamagerecap");
        assertEquals("Incompatible Damage Recap version 2.0.0; protocol 2 is required.", other.getReason());
    }
}
