/*
 * Maps each damage trait to one bit of an int, so a trait set can be carried as a single mask, and
 * rejects masks that use bits not defined here.
 */
package com.veldemex.deathdamagerecap.domain;

import java.util.EnumSet;
import java.util.Set;

public enum DamageTrait {
    FIRE(0),
    PROJECTILE(1),
    MAGIC(2),
    EXPLOSION(3),
    BYPASSES_ARMOR(4),
    ABSOLUTE(5);

    private static final int KNOWN_MASK;

    static
    {
        // With indices 0 to 5 the OR gives 0b111111, which is 63. Adding a constant widens the
        // accepted mask with no other change.
        int knownMask = 0;
        for (DamageTrait trait : DamageTrait.values())
        {
            knownMask |= trait.getProtocolBit();
        }
        KNOWN_MASK = knownMask;
    }

    private final int protocolBitIndex;

    DamageTrait(int protocolBitIndex)
    {
        this.protocolBitIndex = protocolBitIndex;
    }

    public int getProtocolBit()
    {
        return 1 << this.protocolBitIndex;
    }

    public static int toProtocolMask(Set<DamageTrait> traits)
    {
        int mask = 0;
        for (DamageTrait trait : traits)
        {
            mask |= trait.getProtocolBit();
        }
        return mask;
    }

    public static EnumSet<DamageTrait> fromProtocolMask(int mask)
    {
        // Any bit outside KNOWN_MASK is rejected, so 64 throws and reports 64, while 5 yields FIRE
        // and MAGIC.
        if ((mask & ~KNOWN_MASK) != 0)
        {
            throw new IllegalArgumentException("Unknown Damage Trait bits: " + (mask & ~KNOWN_MASK));
        }

        EnumSet<DamageTrait> traits = EnumSet.noneOf(DamageTrait.class);
        for (DamageTrait trait : DamageTrait.values())
        {
            if ((mask & trait.getProtocolBit()) != 0)
            {
                traits.add(trait);
            }
        }
        return traits;
    }

    public static int getKnownMask()
    {
        return KNOWN_MASK;
    }
}
