/*
 * Turns a DeathRecap into bytes and rebuilds it with strict checks. The layout is the tracking
 * duration and the row count as ints, then for each row a kind byte and a float amount. NORMAL
 * rows add a cause kind byte, the damage type, two optional source strings and an int trait mask.
 * Strings are an unsigned short length followed by UTF-8 bytes, and optional strings carry a
 * boolean prefix. Decoding checks bounds before each read and reports every failure as a
 * DecoderException.
 */
package com.veldemex.deathdamagerecap.network;

import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RecapPacketCodec {
    private RecapPacketCodec() {
    }

    /**
     * If a string fails PrimaryCause.isValidComponent, writeString throws IllegalArgumentException
     * partway through and leaves the buffer partly written.
     */
    public static void encode(ByteBuf buffer, DeathRecap recap) {
        Objects.requireNonNull(buffer, "buffer");
        Objects.requireNonNull(recap, "recap");
        buffer.writeInt(recap.getTrackingDurationSeconds());
        buffer.writeInt(recap.getRows().size());
        for (RecapRow row : recap.getRows()) {
            buffer.writeByte(row.getKind().getProtocolId());
            buffer.writeFloat(row.getAmount());
            if (row.getKind() == RecapRow.Kind.NORMAL) {
                PrimaryCause cause = row.getPrimaryCause();
                buffer.writeByte(cause.getKind().getProtocolId());
                writeString(buffer, cause.getDamageType());
                writeOptionalString(buffer, cause.getImmediateSourceType());
                writeOptionalString(buffer, cause.getTrueSourceType());
                buffer.writeInt(DamageTrait.toProtocolMask(row.getObservedTraits()));
            }
        }
    }

    /**
     * Accepts a payload only if it follows encode's layout exactly and no bytes are left over.
     */
    public static DeathRecap decode(ByteBuf buffer) {
        Objects.requireNonNull(buffer, "buffer");
        try {
            // Both header ints are read before either is checked, so fewer than 8 readable bytes
            // fails as truncated.
            requireReadable(buffer, Integer.BYTES * 2);
            int trackingDuration = buffer.readInt();
            int rowCount = buffer.readInt();
            if (trackingDuration < DeathRecap.MIN_TRACKING_DURATION_SECONDS
                || trackingDuration > DeathRecap.MAX_TRACKING_DURATION_SECONDS) {
                throw new DecoderException("Invalid Tracking Window duration");
            }
            // Checking the count first limits the list capacity requested on the next line, and it
            // also rejects negative counts.
            if (rowCount < 0 || rowCount > DeathRecap.MAX_ROWS) {
                throw new DecoderException("Invalid Recap row count");
            }
            List<RecapRow> rows = new ArrayList<>(rowCount);
            // Only one OTHER row is allowed; a second one fails as a duplicate.
            boolean foundOther = false;
            for (int index = 0; index < rowCount; index++) {
                requireReadable(buffer, Byte.BYTES + Float.BYTES);
                RecapRow.Kind rowKind = decodeRowKind(buffer.readUnsignedByte());
                float amount = buffer.readFloat();
                requirePositiveFinite(amount);
                // OTHER rows carry no cause data, so decoding moves straight on to the next row.
                if (rowKind == RecapRow.Kind.OTHER) {
                    if (foundOther) {
                        throw new DecoderException("Duplicate Other row");
                    }
                    foundOther = true;
                    rows.add(RecapRow.other(amount));
                    continue;
                }
                requireReadable(buffer, Byte.BYTES);
                PrimaryCause.Kind causeKind = decodeCauseKind(buffer.readUnsignedByte());
                String damageType = readString(buffer);
                String immediateSourceType = readOptionalString(buffer);
                String trueSourceType = readOptionalString(buffer);
                requireReadable(buffer, Integer.BYTES);
                int traitMask = buffer.readInt();
                // Any set bit that getKnownMask does not also set rejects the row, instead of the
                // unknown trait being dropped silently.
                if ((traitMask & ~DamageTrait.getKnownMask()) != 0) {
                    throw new DecoderException("Unknown Damage Trait bits");
                }
                // Any cause kind other than NORMAL goes through decodeUnknownCause, which also
                // checks the fixed damage type.
                PrimaryCause cause = causeKind == PrimaryCause.Kind.NORMAL
                    ? PrimaryCause.normal(damageType, immediateSourceType, trueSourceType)
                    : decodeUnknownCause(damageType, immediateSourceType, trueSourceType);
                rows.add(RecapRow.normal(cause, amount, DamageTrait.fromProtocolMask(traitMask)));
            }
            // Leftover bytes after the last row mean the count or the layout disagrees, so the
            // payload is rejected.
            if (buffer.isReadable()) {
                throw new DecoderException("Unexpected trailing Recap data");
            }
            return new DeathRecap(rows, trackingDuration);
        } catch (IndexOutOfBoundsException | IllegalArgumentException exception) {
            throw new DecoderException("Malformed Recap payload", exception);
        }
    }

    /**
     * Unknown causes still carry a damage type on the wire. It must be exactly "Unknown" and is
     * then dropped, because PrimaryCause.unknown takes only the two source types.
     */
    private static PrimaryCause decodeUnknownCause(String damageType, String immediateSourceType, String trueSourceType) {
        if (!"Unknown".equals(damageType)) {
            throw new DecoderException("Unknown cause must use the fixed fallback");
        }
        return PrimaryCause.unknown(immediateSourceType, trueSourceType);
    }

    private static RecapRow.Kind decodeRowKind(int protocolId) {
        try {
            return RecapRow.Kind.fromProtocolId(protocolId);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Unknown Recap row kind", exception);
        }
    }

    private static PrimaryCause.Kind decodeCauseKind(int protocolId) {
        try {
            return PrimaryCause.Kind.fromProtocolId(protocolId);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Unknown Primary Cause kind", exception);
        }
    }

    /**
     * A true byte means a string follows; false stands for null and nothing more is written.
     */
    private static void writeOptionalString(ByteBuf buffer, String value) {
        buffer.writeBoolean(value != null);
        if (value != null) {
            writeString(buffer, value);
        }
    }

    private static String readOptionalString(ByteBuf buffer) {
        requireReadable(buffer, Byte.BYTES);
        return buffer.readBoolean() ? readString(buffer) : null;
    }

    /**
     * The value is checked before any byte is written. A 5-byte identifier takes 7 bytes: a 2-byte
     * length, then the data.
     */
    private static void writeString(ByteBuf buffer, String value) {
        if (!PrimaryCause.isValidComponent(value)) {
            throw new IllegalArgumentException("Invalid bounded identifier");
        }
        byte[] encoded = value.getBytes(StandardCharsets.UTF_8);
        buffer.writeShort(encoded.length);
        buffer.writeBytes(encoded);
    }

    private static String readString(ByteBuf buffer) {
        requireReadable(buffer, Short.BYTES);
        // The length is read unsigned, so 0 to 65535 are possible; zero and anything above
        // MAX_COMPONENT_BYTES are rejected before allocating.
        int byteLength = buffer.readUnsignedShort();
        if (byteLength == 0 || byteLength > PrimaryCause.MAX_COMPONENT_BYTES) {
            throw new DecoderException("Invalid identifier byte length");
        }
        requireReadable(buffer, byteLength);
        byte[] encoded = new byte[byteLength];
        buffer.readBytes(encoded);
        String value;
        try {
            // A REPORT decoder fails on invalid byte sequences, where the String constructor would
            // put in replacement characters.
            value = StandardCharsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(encoded))
                .toString();
        } catch (CharacterCodingException exception) {
            throw new DecoderException("Malformed UTF-8 identifier", exception);
        }
        // Uses the same rule that encode applies, so both sides agree on what counts as a valid
        // identifier.
        if (!PrimaryCause.isValidComponent(value)) {
            throw new DecoderException("Invalid identifier value");
        }
        return value;
    }

    private static void requirePositiveFinite(float amount) {
        // The first test, !(amount > 0), fails for NaN, zero and negatives, and +Infinity is
        // caught by isInfinite. For example, 0.0F and -1.0F fail, while 0.5F passes.
        if (!(amount > 0.0F) || Float.isInfinite(amount) || Float.isNaN(amount)) {
            throw new DecoderException("Damage amount must be positive and finite");
        }
    }

    /**
     * A negative byte count is treated as truncation rather than as nothing to read.
     */
    private static void requireReadable(ByteBuf buffer, int bytes) {
        if (bytes < 0 || buffer.readableBytes() < bytes) {
            throw new DecoderException("Truncated Recap payload");
        }
    }
}
