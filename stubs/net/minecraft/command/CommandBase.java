// Stand-in for Minecraft 1.12.2's CommandBase (host program, not available here).
package net.minecraft.command;

public abstract class CommandBase implements ICommand {
    /** Operator level a sender needs unless a command says otherwise. */
    public int func_82362_a() {
        return 4;
    }
}
