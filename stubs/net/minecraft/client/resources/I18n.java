// Stand-in for Minecraft 1.12.2's client I18n (host program, not available here): a table the
// host fills; a key it lacks comes back unchanged.
package net.minecraft.client.resources;

import java.util.HashMap;
import java.util.Map;

public class I18n {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    public static void put(String key, String value) {
        TRANSLATIONS.put(key, value);
    }

    public static String func_135052_a(String translateKey, Object... parameters) {
        String format = TRANSLATIONS.get(translateKey);
        return format == null ? translateKey : String.format(format, parameters);
    }
}
