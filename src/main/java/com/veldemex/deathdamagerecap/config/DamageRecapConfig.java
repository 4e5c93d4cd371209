/*
 * Gameplay settings on the mod's main config category: how long damage stays in the recap window,
 * and the switch that RecapDiagnostics.isEnabled reads.
 */
package com.veldemex.deathdamagerecap.config;

import net.minecraftforge.common.config.Config;

/**
 * Server/gameplay configuration.
 */
@Config(modid = "deathdamagerecap")
public class DamageRecapConfig {

    /**
     * Forge limits the value to the range 5 to 300 seconds.
     */
    @Config.Name("Tracking Window (Seconds)")
    @Config.Comment({
            "The number of seconds to keep damage in the recap window before it is forgotten.",
            "Changes are guaranteed to apply after a server restart."
    })
    @Config.RangeInt(min = 5, max = 300)
    public static int trackingWindowSeconds = 60;

    @Config.Name("Enable Diagnostic Logging")
    @Config.Comment({
            "Logs rate-limited accepted damage and recap lifecycle details, including affected player names.",
            "Disabled by default. Enable temporarily when troubleshooting."
    })
    public static boolean enableDiagnosticLogging = false;
}
