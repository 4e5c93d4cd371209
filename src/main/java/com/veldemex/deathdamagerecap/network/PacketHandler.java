/*
 * Owns the mod's network channel and registers the recap message on it, so MessageRecap.Handler
 * runs when a client receives id RECAP_MESSAGE_ID; init must run before any recap is sent.
 */
package com.veldemex.deathdamagerecap.network;

import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public class PacketHandler {
    public static final SimpleNetworkWrapper INSTANCE = NetworkRegistry.INSTANCE.newSimpleChannel("deathdamagerecap");

    private PacketHandler() {
    }

    public static void init() {
        INSTANCE.registerMessage(MessageRecap.Handler.class, MessageRecap.class, NetworkProtocol.RECAP_MESSAGE_ID, Side.CLIENT);
    }
}
