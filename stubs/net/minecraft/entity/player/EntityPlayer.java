// Stand-in for Minecraft 1.12.2's EntityPlayer (host program, not available here).
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    private final String name;

    public EntityPlayer(World world, String name, UUID id) {
        super(world);
        this.name = name;
        this.entityUniqueID = id;
    }

    @Override
    public String func_70005_c_() {
        return name;
    }
}
