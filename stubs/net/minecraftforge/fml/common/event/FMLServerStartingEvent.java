// Stand-in for Forge's FMLServerStartingEvent (host program, not available here): it keeps each
// registered command by name, as the server's command manager would, so the host can run it.
package net.minecraftforge.fml.common.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.command.ICommand;

public class FMLServerStartingEvent {
    private final Map<String, ICommand> commands = new HashMap<>();

    public void registerServerCommand(ICommand command) {
        commands.put(command.func_71517_b(), command);
    }

    public ICommand getCommand(String name) {
        return commands.get(name);
    }
}
