// Stand-in for Minecraft 1.12.2's MinecraftServer (host program, not available here): also the
// console, which sends commands as a sender that is not a player.
package net.minecraft.server;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.ITextComponent;

public class MinecraftServer implements ICommandSender {
    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        System.out.println("[Server console] " + component.func_150254_d());
    }
}
