// Stand-in for Forge's SimpleNetworkWrapper (host program, not available here). A single-player
// connection is a loopback: sendTo writes the discriminator and the message's bytes into a netty
// buffer, and the client end reads them back into a new message for the registered handler.
package net.minecraftforge.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    private final String channelName;
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private final Map<Integer, Class<? extends IMessage>> messageTypes = new HashMap<>();
    private final Map<Integer, IMessageHandler<IMessage, ?>> clientHandlers = new HashMap<>();

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> messageHandler, Class<REQ> requestMessageType,
            int discriminator, Side side) {
        discriminators.put(requestMessageType, discriminator);
        messageTypes.put(discriminator, requestMessageType);
        if (side == Side.CLIENT) {
            clientHandlers.put(discriminator, (IMessageHandler<IMessage, ?>) newInstance(messageHandler));
        }
    }

    /**
     * The player argument is ignored, and the client handler runs at once on the calling thread.
     * Forge instead sends the packet over that player's connection.
     */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) {
            throw new IllegalArgumentException("Message not registered on " + channelName + ": " + message.getClass());
        }
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(discriminator);
        message.toBytes(buffer);
        receiveOnClient(buffer);
    }

    private void receiveOnClient(ByteBuf buffer) {
        int discriminator = buffer.readUnsignedByte();
        IMessageHandler<IMessage, ?> handler = clientHandlers.get(discriminator);
        if (handler == null) {
            throw new IllegalStateException("No client handler on " + channelName + " for " + discriminator);
        }
        IMessage message = newInstance(messageTypes.get(discriminator));
        message.fromBytes(buffer);
        // The handler's reply is dropped, whereas Forge sends a non-null reply back.
        handler.onMessage(message, new MessageContext(Side.CLIENT));
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + type, exception);
        }
    }
}
