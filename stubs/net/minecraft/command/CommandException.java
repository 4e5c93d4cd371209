// Stand-in for Minecraft 1.12.2's CommandException (host program, not available here): a checked
// exception whose message the server shows the sender.
package net.minecraft.command;

public class CommandException extends Exception {
    public CommandException(String message, Object... objects) {
        super(message);
    }
}
