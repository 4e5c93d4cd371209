/*
 * Handles a chat command that only players may run and that sends the caller their latest frozen
 * death recap. Execution looks up the recap DamageTracker stored at death. It replies in red when
 * no recap exists or when the recap has no rows, and otherwise sends the recap to the client as a
 * MessageRecap through PacketHandler and logs the send.
 */
package com.veldemex.deathdamagerecap.server;

import com.veldemex.deathdamagerecap.diagnostics.RecapDiagnostics;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.network.MessageRecap;
import com.veldemex.deathdamagerecap.network.PacketHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public class CommandDeathRecap extends CommandBase
{
    @Override
    public String func_71517_b()
    {
        // The literal "deathrecap" matches the word in the usage text and in the click command
        // DamageTracker attaches to its death message.
        return "deathrecap";
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        // command usage
        return "/deathrecap show";
    }

    @Override
    public int func_82362_a()
    {
        return 0; // no permission level is required to use this command
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender)
    {
        return true; // no permission level is required to use this command
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException
    {
        // Non-player senders get a CommandException before any lookup, so the cast below cannot
        // fail.
        if (!(sender instanceof EntityPlayerMP)) { throw new CommandException("This command can only be used by players."); }

        // A bare command and "show" in any letter case behave the same; any other first argument
        // falls through with no reply.
        if (args.length == 0 || args[0].equalsIgnoreCase("show"))
        {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            DeathRecap recap = DamageTracker.getRecap(player.func_110124_au());
            // Null means nothing has been frozen for this player yet, or the recap was removed at
            // logout.
            if (recap == null)
            {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "No death recap is available."));
                return;
            }
            // An empty row list means a death was frozen but no damage fell inside the tracking
            // window, so the message quotes the recap's own window length.
            if (recap.getRows().isEmpty())
            {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "No damage recorded within the last " + recap.getTrackingDurationSeconds() + " seconds."));
                return;
            }
            PacketHandler.INSTANCE.sendTo(new MessageRecap(recap), player);
            RecapDiagnostics.logSent(player.func_70005_c_(), recap);
        }
    }
}
