/*
 * Holds the client's display settings as static fields that Forge's config system fills from the
 * "client" category. ClientConfigParser reads all three fields and turns them into display names
 * and RGB colors for damage types and damage traits.
 */
package com.veldemex.deathdamagerecap.config;

import net.minecraftforge.common.config.Config;

/**
 * Client-only presentation mappings.
 */
@Config(modid = "deathdamagerecap", category = "client")
public class ClientConfig {

    /**
     * Read as exactly six hex digits, with an optional leading '#'. An unreadable value makes the
     * parser log a warning and use white (0xFFFFFF). This color also applies to every damage type
     * that has no valid entry in damageMappings.
     */
    @Config.Name("Default Bar Color")
    @Config.Comment("The hex color code for damage types that are not mapped.")
    public static String defaultColor = "#FFFFFF";

    /**
     * An entry needs exactly two '=' characters, so a display name cannot contain '='. The key
     * must match the raw damage type string exactly, case included. An entry that fails to parse
     * is skipped with a warning. If a key appears twice, the later valid entry replaces the
     * earlier one.
     */
    @Config.Name("Damage Type Mappings")
    @Config.Comment({
            "Raw damage-type display overrides.",
            "Format: internal_name=Display Name=#RRGGBB",
            "Example: explosion=Explosion=#FF5555"
    })
    public static String[] damageMappings = new String[] {
            "inFire=Standing in Fire=#FFAA00",
            "lightningBolt=Lightning=#FFFF55",
            "onFire=Burning=#FFAA00",
            "lava=Lava=#FF5500",
            "hotFloor=Hot Floor=#FFAA00",
            "inWall=Suffocation=#AAAAAA",
            "cramming=Entity Cramming=#AAAAAA",
            "drown=Drowning=#55FFFF",
            "starve=Starvation=#AAAAAA",
            "cactus=Cactus=#55FF55",
            "fall=Falling=#FFFFFF",
            "flyIntoWall=Kinetic Impact=#FFFFFF",
            "outOfWorld=Void=#AA00AA",
            "generic=Generic Damage=#AAAAAA",
            "magic=Magic Damage=#FF55FF",
            "wither=Wither=#AA00AA",
            "anvil=Falling Anvil=#AAAAAA",
            "fallingBlock=Falling Block=#AAAAAA",
            "dragonBreath=Dragon Breath=#AA00AA",
            "fireworks=Firework Explosion=#FF5555",
            
            // Entities & Items
            "mob=Attack=#FF5555",
            "player=Attack=#FF5555",
            "arrow=Arrow=#FFFF55",
            "fireball=Fireball=#FF5500",
            "thrown=Thrown Projectile=#55FFFF",
            "indirectMagic=Indirect Magic=#FF55FF",
            "thorns=Thorns=#55FF55",
            "explosion=Explosion=#FF5555",
            "explosion.player=Explosion=#FF5555"
    };

    /**
     * Each key must equal the lower-cased name of a DamageTrait constant, or the entry is dropped
     * with a warning. A trait without a valid entry is shown with the caller's default name in
     * gray (0xAAAAAA).
     */
    @Config.Name("Damage Trait Mappings")
    @Config.Comment({
            "All client presentation settings require a client restart.",
            "Format: trait_key=Display Name=#RRGGBB",
            "Stable keys: fire, projectile, magic, explosion, bypasses_armor, absolute"
    })
    public static String[] traitMappings = new String[] {
            "fire=Fire=#FFAA00",
            "projectile=Projectile=#55FFFF",
            "magic=Magic=#FF55FF",
            "explosion=Explosion=#FF5555",
            "bypasses_armor=Bypasses Armor=#00FFFF",
            "absolute=Absolute=#FFFF55"
    };
}
