// Stand-in for Minecraft 1.12.2's DamageSource (host program, not available here): a damage type,
// the entity that hit and the one behind it, and the six traits the mod reads.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    private final String damageType;
    private final Entity immediateSource;
    private final Entity trueSource;
    private boolean fireDamage;
    private boolean projectile;
    private boolean magicDamage;
    private boolean explosion;
    private boolean bypassesArmor;
    private boolean absolute;

    public DamageSource(String damageType) {
        this(damageType, null, null);
    }

    /**
     * The real DamageSource has no entity fields; only its EntityDamageSource subclasses carry
     * attackers, and its base getters give null. This stub stores both entities on any source.
     */
    public DamageSource(String damageType, Entity immediateSource, Entity trueSource) {
        this.damageType = damageType;
        this.immediateSource = immediateSource;
        this.trueSource = trueSource;
    }

    public String func_76355_l() {
        return damageType;
    }

    public Entity func_76364_f() {
        return immediateSource;
    }

    public Entity func_76346_g() {
        return trueSource;
    }

    public boolean func_76347_k() {
        return fireDamage;
    }

    public boolean func_76352_a() {
        return projectile;
    }

    public boolean func_82725_o() {
        return magicDamage;
    }

    public boolean func_94541_c() {
        return explosion;
    }

    public boolean func_76363_c() {
        return bypassesArmor;
    }

    public boolean func_151517_h() {
        return absolute;
    }

    public DamageSource setFireDamage() {
        fireDamage = true;
        return this;
    }

    public DamageSource setProjectile() {
        projectile = true;
        return this;
    }

    public DamageSource setMagicDamage() {
        magicDamage = true;
        return this;
    }

    public DamageSource setExplosion() {
        explosion = true;
        return this;
    }

    public DamageSource setDamageBypassesArmor() {
        bypassesArmor = true;
        return this;
    }

    public DamageSource setDamageIsAbsolute() {
        absolute = true;
        return this;
    }
}
