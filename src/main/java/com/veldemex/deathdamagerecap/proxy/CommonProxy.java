/*
 * Holds the behavior shared by both sides: preInit registers the network messages and
 * serverStarting adds the death recap command. openRecapGui does nothing here, so calling it
 * through this class has no effect.
 */
package com.veldemex.deathdamagerecap.proxy;

import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.network.PacketHandler;
import com.veldemex.deathdamagerecap.server.CommandDeathRecap;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

public class CommonProxy implements IProxy {
    @Override
    public void preInit(FMLPreInitializationEvent event) {
        PacketHandler.init();
    }

    @Override
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new CommandDeathRecap());
    }

    @Override
    public void openRecapGui(DeathRecap recap) {
    }
}
