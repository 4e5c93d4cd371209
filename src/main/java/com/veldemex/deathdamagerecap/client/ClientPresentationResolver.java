/*
 * Turns a RecapRow into display data: a cause label, a cause colour and one label and colour per
 * observed trait. It reads names and colours from a client config snapshot and turns entity type
 * ids into readable names through a swappable function. The public constructor uses the game's
 * translation lookup, while the package-private one accepts any function in its place. Rows of
 * kind OTHER skip every lookup and become a fixed "Other" entry.
 */
package com.veldemex.deathdamagerecap.client;

import com.veldemex.deathdamagerecap.config.ClientConfigParser;
import com.veldemex.deathdamagerecap.domain.DamageTrait;
import com.veldemex.deathdamagerecap.domain.PrimaryCause;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.client.resources.I18n;
import net.minecraft.entity.EntityList;
import net.minecraft.util.ResourceLocation;

public final class ClientPresentationResolver {

    private final ClientConfigParser.Snapshot config;
    private final Function<String, String> entityNames;

    public ClientPresentationResolver(ClientConfigParser.Snapshot config) {
        this(config, ClientPresentationResolver::entityLabel);
    }

    /**
     * Both arguments are required, so resolve never has to null-check them; a null fails here at
     * construction.
     */
    ClientPresentationResolver(ClientConfigParser.Snapshot config, Function<String, String> entityNames) {
        this.config = Objects.requireNonNull(config, "config");
        this.entityNames = Objects.requireNonNull(entityNames, "entityNames");
    }

    public Presentation resolve(RecapRow row) {
        // OTHER rows carry no PrimaryCause to look up, so they get the config's default colour and
        // no traits.
        if (row.getKind() == RecapRow.Kind.OTHER) {
            return new Presentation(
                    "Other",
                    config.getDefaultCauseColor(),
                    Collections.<TraitPresentation>emptyList());
        }

        PrimaryCause cause = row.getPrimaryCause();
        ClientConfigParser.DisplayInfo rawInfo = config.cause(cause.getDamageType());
        String immediateLabel = entityNames.apply(cause.getImmediateSourceType());
        String trueLabel = entityNames.apply(cause.getTrueSourceType());
        // For example, config name "Arrow" with immediate "Arrow" and true source "Skeleton"
        // becomes "Arrow from Skeleton".
        String label = composeLabel(rawInfo.getDisplayName(), immediateLabel, trueLabel);

        List<TraitPresentation> traits = new ArrayList<TraitPresentation>(row.getObservedTraits().size());
        for (DamageTrait trait : row.getObservedTraits()) {
            // The built-in English name is passed as the fallback for the config lookup, and
            // traits keep the order that getObservedTraits gives.
            ClientConfigParser.DisplayInfo info = config.trait(trait, defaultTraitLabel(trait));
            traits.add(new TraitPresentation(info.getDisplayName(), info.getColor()));
        }

        return new Presentation(label, rawInfo.getColor(), traits);
    }

    /**
     * Gives the built-in English name for each trait. Any enum constant not listed here throws, so
     * a new DamageTrait needs a case added.
     */
    static String defaultTraitLabel(DamageTrait trait) {
        switch (trait) {
            case FIRE:
                return "Fire";
            case PROJECTILE:
                return "Projectile";
            case MAGIC:
                return "Magic";
            case EXPLOSION:
                return "Explosion";
            case BYPASSES_ARMOR:
                return "Bypasses Armor";
            case ABSOLUTE:
                return "Absolute";
            default:
                throw new IllegalArgumentException("Unknown Damage Trait: " + trait);
        }
    }

    /**
     * Builds the label from the damage name and the optional immediate and true source names. A
     * true source equal to the immediate one is dropped first. Examples: ("Mob", "Zombie",
     * "Zombie") gives "Mob - Zombie", ("Magic", "Witch", "Player") gives "Magic - Witch from
     * Player", and ("Generic", null, "Player") gives "Generic - Player".
     */
    static String composeLabel(String rawLabel, String immediateLabel, String trueLabel) {
        if (immediateLabel != null && immediateLabel.equals(trueLabel)) {
            trueLabel = null;
        }

        // When the immediate source's name matches the damage name, ignoring case, it is not
        // repeated. ("arrow", "Arrow", null) stays "arrow".
        if (immediateLabel != null && rawLabel.equalsIgnoreCase(immediateLabel)) {
            if (trueLabel != null) {
                return rawLabel + " from " + trueLabel;
            }

            return rawLabel;
        }

        if (immediateLabel != null && trueLabel != null) {
            return rawLabel + " - " + immediateLabel + " from " + trueLabel;
        } else if (immediateLabel != null) {
            return rawLabel + " - " + immediateLabel;
        } else if (trueLabel != null) {
            return rawLabel + " - " + trueLabel;
        } else {
            return rawLabel;
        }
    }

    /**
     * Null stays null, so composeLabel treats a missing source as absent. The player id is
     * special-cased to "Player". Any other id is looked up for a translation name and run through
     * the "entity.<name>.name" key.
     */
    static String entityLabel(String entityType) {
        if (entityType == null) {
            return null;
        }

        if ("minecraft:player".equals(entityType)) {
            return "Player";
        }

        try {
            ResourceLocation key = new ResourceLocation(entityType);
            String translationName = EntityList.func_191302_a(key);
            // Ids with no registered translation name are shown as the raw id string.
            if (translationName == null) {
                return entityType;
            }

            String translationKey = "entity." + translationName + ".name";
            String translated = I18n.func_135052_a(translationKey);
            // When the translation comes back identical to its key, there is no translation, so
            // the raw id is shown in its place.
            return translationKey.equals(translated) ? entityType : translated;
        } catch (RuntimeException e) {
            return entityType;
        }
    }

    public static final class Presentation {

        private final String label;
        private final int color;
        private final List<TraitPresentation> traits;

        private Presentation(String label, int color, List<TraitPresentation> traits) {
            this.label = label;
            this.color = color;
            // The trait list is copied into an unmodifiable list, so later changes to the caller's
            // list do not show here.
            this.traits = Collections.unmodifiableList(new ArrayList<TraitPresentation>(traits));
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }

        public List<TraitPresentation> getTraits() {
            return traits;
        }

        /**
         * Builds a new label list on each call, keeping the order of the traits.
         */
        public List<String> getTraitLabels() {
            List<String> labels = new ArrayList<String>(traits.size());
            for (TraitPresentation trait : traits) {
                labels.add(trait.getLabel());
            }
            return Collections.unmodifiableList(labels);
        }
    }

    public static final class TraitPresentation {

        private final String label;
        private final int color;

        private TraitPresentation(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }
    }
}
