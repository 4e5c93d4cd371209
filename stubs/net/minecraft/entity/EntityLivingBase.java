// Stand-in for Minecraft 1.12.2's EntityLivingBase (host program, not available here): health and
// absorption, which the host lowers as the game does when damage lands.
package net.minecraft.entity;

import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    private float health = 20.0F;
    private float absorptionAmount;

    public EntityLivingBase(World world) {
        super(world);
    }

    public float func_110143_aJ() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float func_110139_bj() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }
}
