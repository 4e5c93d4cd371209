/*
 * Identifies what caused damage as a kind, a damage type string and optional immediate and true
 * source entity types, with value equality and a total ordering. Three factories build it.
 * fromUntrusted replaces bad input instead of throwing, while normal and unknown throw on any
 * invalid component. Every factory checks strings through isValidComponent and drops a true source
 * equal to the immediate one.
 */
package com.veldemex.deathdamagerecap.domain;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class PrimaryCause implements Comparable<PrimaryCause>
{
    /**
     * The protocolId values also fix the sort order used in compareTo: NORMAL (0) comes before
     * UNKNOWN (1).
     */
    public enum Kind
    {
        NORMAL(0),
        UNKNOWN(1);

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
         * Searches the constants in order and throws for any id that matches none, rather than
         * falling back to a default.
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
            throw new IllegalArgumentException("Unknown Primary Cause kind: " + protocolId);
        }
    }

    /**
     * Upper bound on the UTF-8 byte length of each string component, enforced by isValidComponent.
     */
    public static final int MAX_COMPONENT_BYTES = 256;
    /**
     * Every UNKNOWN cause carries this damage type, so two unknown causes with the same sources
     * are equal.
     */
    public static final String UNKNOWN_DAMAGE_TYPE = "Unknown";
    /**
     * fromUntrusted puts this in place of the given type for any source flagged as a player.
     */
    public static final String GENERIC_PLAYER_TYPE = "minecraft:player";

    private final Kind kind;
    private final String damageType;
    private final String immediateSourceType;
    private final String trueSourceType;

    private PrimaryCause(
        Kind kind,
        String damageType,
        String immediateSourceType,
        String trueSourceType
    )
    {
        this.kind = Objects.requireNonNull(kind, "kind");
        this.damageType = Objects.requireNonNull(damageType, "damageType");
        // Either source type may be null, which means it is absent or was dropped during
        // normalization or deduplication.
        this.immediateSourceType = immediateSourceType;
        this.trueSourceType = trueSourceType;
    }

    public static PrimaryCause fromUntrusted(
        String damageType,
        String immediateSourceType,
        boolean immediateSourceIsPlayer,
        String trueSourceType,
        boolean trueSourceIsPlayer
    )
    {
        // A player flag overrides whatever type was passed. Otherwise an invalid type becomes null
        // rather than throwing.
        String normalizedImmediate = normalizeEntityType(immediateSourceType, immediateSourceIsPlayer);
        String normalizedTrue = normalizeEntityType(trueSourceType, trueSourceIsPlayer);
        // Deduplication runs after normalization, so two player sources give immediate
        // "minecraft:player" and a null true source.
        normalizedTrue = omitDuplicate(normalizedImmediate, normalizedTrue);

        // An invalid damage type does not throw here. The cause becomes UNKNOWN and keeps the
        // normalized sources.
        if (!isValidComponent(damageType))
        {
            return new PrimaryCause(Kind.UNKNOWN, UNKNOWN_DAMAGE_TYPE, normalizedImmediate, normalizedTrue);
        }
        return new PrimaryCause(Kind.NORMAL, damageType, normalizedImmediate, normalizedTrue);
    }

    public static PrimaryCause normal(
        String damageType,
        String immediateSourceType,
        String trueSourceType
    )
    {
        // Unlike fromUntrusted, an invalid non-null component throws IllegalArgumentException, and
        // player sources are not rewritten.
        requireValidComponent(damageType, "damageType");
        String normalizedImmediate = requireValidOptionalComponent(immediateSourceType, "immediateSourceType");
        String normalizedTrue = requireValidOptionalComponent(trueSourceType, "trueSourceType");
        normalizedTrue = omitDuplicate(normalizedImmediate, normalizedTrue);
        return new PrimaryCause(Kind.NORMAL, damageType, normalizedImmediate, normalizedTrue);
    }

    public static PrimaryCause unknown(String immediateSourceType, String trueSourceType)
    {
        String normalizedImmediate = requireValidOptionalComponent(immediateSourceType, "immediateSourceType");
        String normalizedTrue = requireValidOptionalComponent(trueSourceType, "trueSourceType");
        normalizedTrue = omitDuplicate(normalizedImmediate, normalizedTrue);
        return new PrimaryCause(Kind.UNKNOWN, UNKNOWN_DAMAGE_TYPE, normalizedImmediate, normalizedTrue);
    }

    public Kind getKind()
    {
        return this.kind;
    }

    public String getDamageType()
    {
        return this.damageType;
    }

    public String getImmediateSourceType()
    {
        return this.immediateSourceType;
    }

    public String getTrueSourceType()
    {
        return this.trueSourceType;
    }

    public static boolean isValidComponent(String value)
    {
        // trim() changes the string when there is leading or trailing whitespace or a control
        // character at or below U+0020, so " fire" fails here.
        if (value == null || value.isEmpty() || !value.equals(value.trim()))
        {
            return false;
        }

        for (int index = 0; index < value.length(); index++)
        {
            if (Character.isISOControl(value.charAt(index)))
            {
                return false;
            }
        }

        // A string of 256 ASCII characters passes. A string of 129 two-byte characters encodes to
        // 258 bytes and fails.
        return encodedLength(value) <= MAX_COMPONENT_BYTES;
    }

    public static int encodedLength(String value)
    {
        Objects.requireNonNull(value, "value");
        // The encoder reports malformed input such as an unpaired surrogate as an exception
        // instead of silently replacing it.
        try
        {
            ByteBuffer encoded = StandardCharsets.UTF_8
                .newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(value));
            return encoded.remaining();
        }
        catch (CharacterCodingException exception)
        {
            // Integer.MAX_VALUE always exceeds MAX_COMPONENT_BYTES, so isValidComponent rejects
            // any string that cannot be encoded.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int compareTo(PrimaryCause other)
    {
        // Fields are compared in the order kind, damage type, immediate source, true source. These
        // are the same four fields equals uses, so compareTo returns 0 exactly when equals is
        // true.
        int result = Integer.compare(this.kind.getProtocolId(), other.kind.getProtocolId());
        if (result != 0)
        {
            return result;
        }

        result = this.damageType.compareTo(other.damageType);
        if (result != 0)
        {
            return result;
        }

        result = compareNullable(this.immediateSourceType, other.immediateSourceType);
        if (result != 0)
        {
            return result;
        }

        return compareNullable(this.trueSourceType, other.trueSourceType);
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        if (!(object instanceof PrimaryCause))
        {
            return false;
        }

        PrimaryCause that = (PrimaryCause) object;
        // damageType is never null because the constructor checks it, so it is compared directly.
        // The source types may be null and go through Objects.equals.
        return this.kind == that.kind
            && this.damageType.equals(that.damageType)
            && Objects.equals(this.immediateSourceType, that.immediateSourceType)
            && Objects.equals(this.trueSourceType, that.trueSourceType);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.kind, this.damageType, this.immediateSourceType, this.trueSourceType);
    }

    @Override
    public String toString()
    {
        return "PrimaryCause{"
            + "kind=" + kind
            + ", damageType='" + damageType + '\''
            + ", immediateSourceType='" + immediateSourceType + '\''
            + ", trueSourceType='" + trueSourceType + '\''
            + '}';
    }

    private static String normalizeEntityType(String value, boolean player)
    {
        if (player)
        {
            return GENERIC_PLAYER_TYPE;
        }
        return isValidComponent(value) ? value : null;
    }

    private static String requireValidOptionalComponent(String value, String fieldName)
    {
        if (value == null)
        {
            return null;
        }
        requireValidComponent(value, fieldName);
        return value;
    }

    private static void requireValidComponent(String value, String fieldName)
    {
        if (!isValidComponent(value))
        {
            throw new IllegalArgumentException(fieldName + " is not a valid bounded identifier");
        }
    }

    private static String omitDuplicate(String immediate, String trueSource)
    {
        // Returns null when both are equal, including when both are null, so a cause never stores
        // the same entity as both immediate and true source.
        return Objects.equals(immediate, trueSource) ? null : trueSource;
    }

    private static int compareNullable(String left, String right)
    {
        // null sorts before every non-null string, so a cause with no immediate source comes first
        // among causes that are otherwise equal.
        if (left == null)
        {
            return right == null ? 0 : -1;
        }
        if (right == null)
        {
            return 1;
        }
        return left.compareTo(right);
    }
}
