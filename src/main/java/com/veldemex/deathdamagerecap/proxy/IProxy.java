/*
 * Hooks for preInit, server start and showing a received recap, implemented by CommonProxy and
 * ClientProxy.
 */
package com.veldemex.deathdamagerecap.proxy;

import com.veldemex.deathdamagerecap.domain.DeathRecap;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

public interface IProxy {
    void preInit(FMLPreInitializationEvent event);

    void serverStarting(FMLServerStartingEvent event);

    void openRecapGui(DeathRecap recap);
}
