// Stand-in for Minecraft 1.12.2's EntityPlayerMP (host program, not available here): the chat it
// is sent is kept, as a client's chat window would show it.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    private final List<ITextComponent> receivedChat = new ArrayList<>();

    public EntityPlayerMP(World world, String name, UUID id) {
        super(world, name, id);
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        receivedChat.add(component);
    }

    public List<ITextComponent> getReceivedChat() {
        return receivedChat;
    }
}
