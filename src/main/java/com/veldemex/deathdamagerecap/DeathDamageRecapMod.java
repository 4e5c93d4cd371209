/*
 * Entry point that Forge loads for this mod. It logs a greeting in pre-init and forwards pre-init
 * and server start to a proxy that Forge picks for the running side. It also decides whether a
 * remote peer may connect. That choice is left to NetworkProtocol.checkRemote, and this class only
 * adds a log line for rejected peers.
 */
package com.veldemex.deathdamagerecap;

import com.veldemex.deathdamagerecap.network.NetworkProtocol;
import com.veldemex.deathdamagerecap.proxy.IProxy;

import java.util.Map;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.network.NetworkCheckHandler;
import net.minecraftforge.fml.relauncher.Side;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(modid = Tags.MOD_ID, name = Tags.MOD_NAME, version = Tags.VERSION)
public class DeathDamageRecapMod {

    public static final Logger LOGGER = LogManager.getLogger(Tags.MOD_NAME);

    @Mod.Instance(Tags.MOD_ID)
    public static DeathDamageRecapMod instance;

    /**
     * Forge injects an instance of one of these two class names by side before pre-init runs. A
     * physical client gets ClientProxy and a dedicated server gets CommonProxy, so preInit and
     * serverStarting always dispatch through a non-null proxy.
     */
    @SidedProxy(clientSide = "com.veldemex.deathdamagerecap.proxy.ClientProxy", serverSide = "com.veldemex.deathdamagerecap.proxy.CommonProxy")
    public static IProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        LOGGER.info("Hello From {}!", Tags.MOD_NAME);
        proxy.preInit(event);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        proxy.serverStarting(event);
    }

    /**
     * Forge calls this during connection setup with the remote's map of mod id to version.
     * Returning false refuses the connection.
     */
    @NetworkCheckHandler
    public boolean checkRemoteVersions(Map<String, String> remoteVersions, Side remoteSide) {
        NetworkProtocol.Compatibility compatibility = NetworkProtocol.checkRemote(remoteVersions, Tags.MOD_ID);
        // A rejection is logged only when the remote lists this mod's id. A refused peer that does
        // not list it gets no warning line.
        if (!compatibility.isCompatible() && remoteVersions.containsKey(Tags.MOD_ID)) {
            LOGGER.warn(
                    "Rejected incompatible {} connection: {}",
                    remoteSide,
                    compatibility.getReason());
        }
        return compatibility.isCompatible();
    }
}
