/*
 * Turns the raw ClientConfig strings into immutable lookup tables of display name and RGB color.
 * The result is published as a volatile Snapshot that readers fetch through getSnapshot. The
 * public parse() reads the config fields, sends every warning to the mod logger and replaces the
 * shared snapshot. The package-private overload does the same work on the inputs it is given and
 * publishes nothing. A bad entry never stops parsing: it is reported and skipped, and before the
 * first parse() every lookup falls back to the default colors.
 */
package com.veldemex.deathdamagerecap.config;

import com.veldemex.deathdamagerecap.DeathDamageRecapMod;
import com.veldemex.deathdamagerecap.domain.DamageTrait;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class ClientConfigParser {

    public static final int DEFAULT_CAUSE_COLOR = 0xFFFFFF;
    /**
     * Gray used by Snapshot.trait for any trait that has no valid mapping.
     */
    public static final int DEFAULT_TRAIT_COLOR = 0xAAAAAA;

    /**
     * Volatile, so a snapshot swapped in by parse() is seen by other threads; Snapshot itself is
     * immutable, so sharing the reference is enough.
     */
    private static volatile Snapshot snapshot = Snapshot.empty();

    private ClientConfigParser() {}

    public static Snapshot parse() {
        Snapshot parsed = parse(
                ClientConfig.defaultColor,
                ClientConfig.damageMappings,
                ClientConfig.traitMappings,
                warning -> DeathDamageRecapMod.LOGGER.warn(
                        "Client presentation configuration: {}", warning));
        // Published only after the whole parse finishes, so a reader sees either the old tables or
        // the new ones, never a partial mix.
        snapshot = parsed;
        return parsed;
    }

    static Snapshot parse(String defaultCauseColor,
                          String[] rawCauseMappings,
                          String[] rawTraitMappings,
                          Consumer<String> warningSink) {
        // Checked first because every rejected entry and bad color reports through this sink.
        Objects.requireNonNull(warningSink, "warningSink");
        int parsedDefault = parseColor(defaultCauseColor, DEFAULT_CAUSE_COLOR,
                "default bar color", warningSink);
        // Passing null for the allowed keys lets a damage-type mapping use any key.
        Map<String, DisplayInfo> causes = parseMappings(rawCauseMappings,
                parsedDefault, null, "damage type", warningSink);
        // Trait entries are limited to the keys built from DamageTrait constants.
        Map<String, DisplayInfo> traits = parseMappings(rawTraitMappings,
                DEFAULT_TRAIT_COLOR, traitKeys(), "damage trait", warningSink);
        return new Snapshot(parsedDefault, causes, traits);
    }

    public static Snapshot getSnapshot() {
        return snapshot;
    }

    private static Map<String, DisplayInfo> parseMappings(String[] rawMappings,
                                                          int fallbackColor,
                                                          Map<String, String> allowedTraitKeys,
                                                          String label,
                                                          Consumer<String> warningSink) {
        Map<String, DisplayInfo> mappings = new HashMap<>();
        if (rawMappings == null) {
            return mappings;
        }

        for (String rawMapping : rawMappings) {
            // Counting separators first ensures the split below gives exactly three parts. For
            // example, "fall=Falling" (one '=') and "a=b=c=#FFFFFF" (three) are both rejected
            // here.
            if (rawMapping == null || separatorCount(rawMapping) != 2) {
                warningSink.accept("ignored malformed " + label
                        + " mapping; expected key=Display Name=#RRGGBB: " + quoted(rawMapping));
                continue;
            }
            // A limit of -1 keeps trailing empty parts. "fall=Falling=" therefore gives three
            // parts with an empty color, which fails the color check instead of causing an index
            // error.
            String[] parts = rawMapping.split("=", -1);
            String key = parts[0].trim();
            String displayName = parts[1].trim();
            String rawColor = parts[2].trim();
            if (key.isEmpty() || displayName.isEmpty()) {
                warningSink.accept("ignored malformed " + label
                        + " mapping with an empty key or display name: " + quoted(rawMapping));
                continue;
            }
            if (allowedTraitKeys != null && !allowedTraitKeys.containsKey(key)) {
                warningSink.accept("ignored unknown " + label + " key " + quoted(key)
                        + "; expected one of " + allowedTraitKeys.keySet());
                continue;
            }
            Integer color = tryParseColor(rawColor);
            if (color == null) {
                warningSink.accept("ignored " + label + " mapping with invalid #RRGGBB color: "
                        + quoted(rawMapping));
                continue;
            }
            // put() overwrites, so for a repeated key the last valid entry wins.
            mappings.put(key, new DisplayInfo(displayName, color));
        }
        return mappings;
    }

    /**
     * Returns the parsed color or the fallback. For example, "#12" logs "invalid default bar color
     * "#12"; using #FFFFFF" and returns 0xFFFFFF.
     */
    private static int parseColor(String value, int fallback, String label, Consumer<String> warningSink) {
        Integer color = tryParseColor(value);
        if (color != null) {
            return color;
        }
        warningSink.accept("invalid " + label + ' ' + quoted(value)
                + "; using #" + String.format(Locale.ROOT, "%06X", fallback));
        return fallback;
    }

    private static Integer tryParseColor(String value) {
        if (value == null) {
            return null;
        }
        String hex = value.trim();
        // The '#' is optional, so "FF5555" and "#FF5555" both give 0xFF5555 (16733525).
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        // Exactly six hex digits keeps the value within 24 bits, so parseInt cannot overflow and
        // no alpha channel is read.
        if (!hex.matches("[0-9A-Fa-f]{6}")) {
            return null;
        }
        return Integer.parseInt(hex, 16);
    }

    private static int separatorCount(String value) {
        int count = 0;
        for (int index = 0; index < value.length(); index++) {
            if (value.charAt(index) == '=') {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps each lower-cased trait key to its constant name. LinkedHashMap keeps declaration order,
     * so the key list in the unknown-key warning follows the enum order.
     */
    private static Map<String, String> traitKeys() {
        Map<String, String> keys = new LinkedHashMap<>();
        for (DamageTrait trait : DamageTrait.values()) {
            keys.put(traitKey(trait), trait.name());
        }
        return keys;
    }

    /**
     * Locale.ROOT keeps the lower-casing the same under every default locale. A constant named
     * FIRE, for example, becomes "fire".
     */
    private static String traitKey(DamageTrait trait) {
        return trait.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Escapes CR and LF so a config value cannot break a warning across several log lines, and
     * shows null as <null>.
     */
    private static String quoted(String value) {
        if (value == null) {
            return "<null>";
        }
        return '"' + value
                .replace("\r", "\\r")
                .replace("\n", "\\n") + '"';
    }

    /**
     * Immutable pair of display name and 0xRRGGBB color; a null name throws NullPointerException.
     */
    public static final class DisplayInfo {
        private final String displayName;
        private final int color;

        public DisplayInfo(String displayName, int color) {
            this.displayName = Objects.requireNonNull(displayName, "displayName");
            this.color = color;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getColor() {
            return color;
        }
    }

    public static final class Snapshot {
        private final int defaultCauseColor;
        private final Map<String, DisplayInfo> causeMappings;
        private final Map<String, DisplayInfo> traitMappings;

        private Snapshot(int defaultCauseColor,
                         Map<String, DisplayInfo> causeMappings,
                         Map<String, DisplayInfo> traitMappings) {
            this.defaultCauseColor = defaultCauseColor;
            // Copies into unmodifiable maps, so later changes to the maps built during parsing
            // cannot reach the snapshot, and getter callers cannot modify it.
            this.causeMappings = immutableCopy(causeMappings);
            this.traitMappings = immutableCopy(traitMappings);
        }

        static Snapshot empty() {
            return new Snapshot(DEFAULT_CAUSE_COLOR,
                    Collections.emptyMap(), Collections.emptyMap());
        }

        /**
         * An unmapped type is shown under its own raw name in the default color. For example,
         * "sweeping" with no entry gives DisplayInfo("sweeping", defaultCauseColor). A null type
         * throws, because DisplayInfo rejects a null name.
         */
        public DisplayInfo cause(String damageType) {
            DisplayInfo info = causeMappings.get(damageType);
            return info == null ? new DisplayInfo(damageType, defaultCauseColor) : info;
        }

        /**
         * The fallback takes the caller's name and DEFAULT_TRAIT_COLOR; a null defaultName throws
         * when no mapping exists.
         */
        public DisplayInfo trait(DamageTrait trait, String defaultName) {
            DisplayInfo info = traitMappings.get(traitKey(trait));
            return info == null ? new DisplayInfo(defaultName, DEFAULT_TRAIT_COLOR) : info;
        }

        public int getDefaultCauseColor() {
            return defaultCauseColor;
        }

        public Map<String, DisplayInfo> getCauseMappings() {
            return causeMappings;
        }

        public Map<String, DisplayInfo> getTraitMappings() {
            return traitMappings;
        }

        private static Map<String, DisplayInfo> immutableCopy(Map<String, DisplayInfo> source) {
            return Collections.unmodifiableMap(new HashMap<>(source));
        }
    }
}
