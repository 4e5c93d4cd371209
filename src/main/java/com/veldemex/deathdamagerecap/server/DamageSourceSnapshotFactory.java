/*
 * Converts a DamageSource into an immutable snapshot of one PrimaryCause and a set of DamageTrait
 * flags, so stored records keep no entity references. snapshot reads the damage type and both
 * source entities, each inside its own try block, so a throwing accessor nulls only that value. It
 * then derives the cause from the type, each non-player entity's registry key and two player
 * flags. Traits are gathered the same way, with one guarded check per trait.
 */
package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;

/**
 * Client-independent extraction from a mutable Minecraft DamageSource.
 * Entity objects remain outside the snapshot, and null roles stay absent.
 */
public final class DamageSourceSnapshotFactory {
    /** Safely extracted attribution facts. */
    public static final class SourceSnapshot {
        private final PrimaryCause primaryCause;
        private final Set<DamageTrait> observedTraits;

        private SourceSnapshot(PrimaryCause primaryCause, Set<DamageTrait> observedTraits) {
            this.primaryCause = primaryCause;
            // The empty case shares Collections.emptySet, because EnumSet.copyOf rejects an empty
            // collection that is not itself an EnumSet; otherwise the copy keeps later changes to
            // the caller's set out of the snapshot.
            this.observedTraits = observedTraits.isEmpty()
                    ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(observedTraits));
        }

        public PrimaryCause getPrimaryCause() { return primaryCause; }
        public Set<DamageTrait> getObservedTraits() { return observedTraits; }
    }

    /**
     * A null source leaves the type and both entities null, and fromUntrusted then receives only
     * nulls and false flags.
     */
    public SourceSnapshot snapshot(DamageSource source) {
        String damageType = null;
        Entity immediateSource = null;
        Entity trueSource = null;
        if (source != null) {
            try {
                damageType = source.func_76355_l();
            } catch (RuntimeException ignored) {
            }
            try {
                immediateSource = source.func_76364_f();
            } catch (RuntimeException ignored) {
            }
            try {
                trueSource = source.func_76346_g();
            } catch (RuntimeException ignored) {
            }
        }
        // instanceof is false for null, so an absent entity counts as a non-player.
        boolean immediateIsPlayer = immediateSource instanceof EntityPlayer;
        boolean trueIsPlayer = trueSource instanceof EntityPlayer;
        // Players never contribute a registry key here, since registeredType returns null for
        // them; their role reaches the cause only through the boolean flags.
        PrimaryCause cause = PrimaryCause.fromUntrusted(
                damageType, registeredType(immediateSource), immediateIsPlayer,
                registeredType(trueSource), trueIsPlayer);
        return new SourceSnapshot(cause, observedTraits(source));
    }

    /**
     * Returns a mutable EnumSet that the SourceSnapshot constructor copies, and an empty one for a
     * null source.
     */
    private static Set<DamageTrait> observedTraits(DamageSource source) {
        EnumSet<DamageTrait> traits = EnumSet.noneOf(DamageTrait.class);
        if (source == null) return traits;
        // Each trait check sits in its own try block, so one throwing check drops only its trait
        // and the others are still collected.
        try { if (source.func_76347_k()) traits.add(DamageTrait.FIRE); } catch (RuntimeException ignored) { }
        try { if (source.func_76352_a()) traits.add(DamageTrait.PROJECTILE); } catch (RuntimeException ignored) { }
        try { if (source.func_82725_o()) traits.add(DamageTrait.MAGIC); } catch (RuntimeException ignored) { }
        try { if (source.func_94541_c()) traits.add(DamageTrait.EXPLOSION); } catch (RuntimeException ignored) { }
        try { if (source.func_76363_c()) traits.add(DamageTrait.BYPASSES_ARMOR); } catch (RuntimeException ignored) { }
        try { if (source.func_151517_h()) traits.add(DamageTrait.ABSOLUTE); } catch (RuntimeException ignored) { }
        return traits;
    }

    /**
     * Yields the entity's registry key in ResourceLocation string form, "namespace:path", or null
     * for a null entity, a player, a missing key or any runtime failure.
     */
    private static String registeredType(Entity entity) {
        if (entity == null || entity instanceof EntityPlayer) return null;
        try {
            ResourceLocation key = EntityList.func_191301_a(entity);
            return key == null ? null : key.toString();
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
