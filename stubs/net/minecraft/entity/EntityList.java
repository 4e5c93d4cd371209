// Stand-in for Minecraft 1.12.2's EntityList (host program, not available here): a small registry
// of entity classes, their keys and translation names, filled by the host.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class EntityList {
    private static final Map<Class<? extends Entity>, ResourceLocation> KEYS = new HashMap<>();
    private static final Map<ResourceLocation, String> TRANSLATION_NAMES = new HashMap<>();

    public static void register(Class<? extends Entity> type, ResourceLocation key, String translationName) {
        KEYS.put(type, key);
        TRANSLATION_NAMES.put(key, translationName);
    }

    public static ResourceLocation func_191301_a(Entity entity) {
        return KEYS.get(entity.getClass());
    }

    public static String func_191302_a(ResourceLocation key) {
        return TRANSLATION_NAMES.get(key);
    }
}
