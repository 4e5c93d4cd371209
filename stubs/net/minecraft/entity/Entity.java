// Stand-in for Minecraft 1.12.2's Entity (host program, not available here).
package net.minecraft.entity;

import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public class Entity implements ICommandSender {
    public World field_70170_p;
    protected UUID entityUniqueID = UUID.randomUUID();

    public Entity(World world) {
        this.field_70170_p = world;
    }

    public UUID func_110124_au() {
        return entityUniqueID;
    }

    @Override
    public String func_70005_c_() {
        // This gives the class's simple name, while the game gives the entity's custom or
        // translated name.
        return getClass().getSimpleName();
    }

    @Override
    public void func_145747_a(ITextComponent component) {
    }
}
