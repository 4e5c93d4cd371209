/*
 * Builds a presentation resolver from the parsed client config during preInit and uses it to show
 * GuiRecap for each received recap.
 */
package com.veldemex.deathdamagerecap.proxy;

import com.veldemex.deathdamagerecap.client.ClientPresentationResolver;
import com.veldemex.deathdamagerecap.client.gui.GuiRecap;
import com.veldemex.deathdamagerecap.config.ClientConfigParser;
import com.veldemex.deathdamagerecap.domain.DeathRecap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

public class ClientProxy extends CommonProxy {
    private ClientPresentationResolver presentationResolver;

    @Override
    public void preInit(FMLPreInitializationEvent event) {
        super.preInit(event);
        // presentationResolver is null until this line, so a recap opened before preInit would
        // give GuiRecap a null resolver.
        presentationResolver = new ClientPresentationResolver(ClientConfigParser.parse());
    }

    @Override
    public void serverStarting(FMLServerStartingEvent event) {
        super.serverStarting(event);
    }

    @Override
    public void openRecapGui(DeathRecap recap) {
        // GuiRecap is built inside the callback passed to func_152344_a rather than right away.
        Minecraft.func_71410_x().func_152344_a(() ->
            Minecraft.func_71410_x()
                .func_147108_a(new GuiRecap(recap, presentationResolver)));
    }
}
