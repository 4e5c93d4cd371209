/*
 * Carries one DeathRecap as a network message and hands its byte layout to RecapPacketCodec in
 * both directions. On the receiving client, Handler takes the decoded recap, logs it through
 * RecapDiagnostics and asks the proxy to open the recap screen.
 */
package com.veldemex.deathdamagerecap.network;

import com.veldemex.deathdamagerecap.DeathDamageRecapMod;
import com.veldemex.deathdamagerecap.diagnostics.RecapDiagnostics;
import com.veldemex.deathdamagerecap.domain.DeathRecap;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

public final class MessageRecap implements IMessage {
    private DeathRecap recap;

    /**
     * Left empty so the message can be created before fromBytes fills in the recap.
     */
    public MessageRecap() {
    }

    public MessageRecap(DeathRecap recap) {
        this.recap = Objects.requireNonNull(recap, "recap");
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        recap = RecapPacketCodec.decode(buffer);
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        RecapPacketCodec.encode(buffer, getRecap());
    }

    /**
     * Throws instead of returning null, so a message that was never filled fails here, and toBytes
     * cannot encode a missing recap.
     */
    public DeathRecap getRecap() {
        if (recap == null) {
            throw new IllegalStateException("Recap payload has not been decoded");
        }
        return recap;
    }

    public static class Handler implements IMessageHandler<MessageRecap, IMessage> {
        @Override
        public IMessage onMessage(MessageRecap message, MessageContext context) {
            if (context.side.isClient()) {
                DeathRecap recap = message.getRecap();
                RecapDiagnostics.logReceived(recap);
                DeathDamageRecapMod.proxy.openRecapGui(recap);
            }
            // Returning null sends no reply message back.
            return null;
        }
    }
}
