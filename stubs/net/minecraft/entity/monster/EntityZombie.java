// Stand-in for Minecraft 1.12.2's EntityZombie (host program, not available here): a zombie the host can spawn.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityZombie extends EntityLivingBase {
    public EntityZombie(World world) {
        super(world);
    }
}
