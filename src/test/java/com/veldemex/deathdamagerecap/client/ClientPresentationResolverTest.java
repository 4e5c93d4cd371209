/*
 * Checks how recap rows become on-screen labels and colours: composeLabel joins a mapped cause
 * name with the immediate and true source names, entityLabel turns an entity id into a translated
 * name, and an Other row takes the configured default colour.
 */
package com.veldemex.deathdamagerecap.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldemex.deathdamagerecap.config.ClientConfig;
import com.veldemex.deathdamagerecap.config.ClientConfigParser;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import net.minecraft.client.resources.I18n;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;

class ClientPresentationResolverTest {

    @Test
    void labelsNameTheSourcesOnceEach() {
        // A source equal to the other is named once, and an immediate source equal to the cause
        // name, such as arrow with Arrow, is dropped, leaving "from" before the true source; a
        // lone remaining source follows " - ".
        assertEquals("Attack - Zombie", ClientPresentationResolver.composeLabel("Attack", "Zombie", "Zombie"));
        assertEquals("Arrow from Skeleton", ClientPresentationResolver.composeLabel("Arrow", "arrow", "Skeleton"));
        assertEquals("Arrow", ClientPresentationResolver.composeLabel("Arrow", "Arrow", null));
        assertEquals("Magic - Potion from Witch", ClientPresentationResolver.composeLabel("Magic", "Potion", "Witch"));
        assertEquals("Explosion - Player", ClientPresentationResolver.composeLabel("Explosion", null, "Player"));
        assertEquals("Falling", ClientPresentationResolver.composeLabel("Falling", null, null));
    }

    @Test
    void entityNamesAreTranslatedOrFallBackToTheKey() {
        // Witch is registered and translated, Vex is registered without a translation, and
        // othermod:beast is not registered at all; the last two fall back to the raw key, while
        // minecraft:player is named Player without registration.
        EntityList.register(Witch.class, new ResourceLocation("witch"), "Witch");
        EntityList.register(Vex.class, new ResourceLocation("vex"), "Vex");
        I18n.put("entity.Witch.name", "Witch");
        assertEquals("Witch", ClientPresentationResolver.entityLabel("minecraft:witch"));
        assertEquals("minecraft:vex", ClientPresentationResolver.entityLabel("minecraft:vex"));
        assertEquals("othermod:beast", ClientPresentationResolver.entityLabel("othermod:beast"));
        assertEquals("Player", ClientPresentationResolver.entityLabel("minecraft:player"));
    }

    @Test
    void otherRowUsesTheDefaultColourAndNoTraits() {
        String defaultColor = ClientConfig.defaultColor;
        // The default colour is read when parse() runs, so it is set first and restored in finally
        // for the other tests.
        ClientConfig.defaultColor = "#123456";
        try {
            ClientPresentationResolver.Presentation other =
                    new ClientPresentationResolver(ClientConfigParser.parse()).resolve(RecapRow.other(1.0F));
            assertEquals("Other", other.getLabel());
            assertEquals(0x123456, other.getColor());
            assertEquals(0, other.getTraits().size());
        } finally {
            ClientConfig.defaultColor = defaultColor;
        }
    }

    /**
     * Bare Entity subclasses that exist only to be registered under witch and vex.
     */
    static final class Witch extends Entity {
        Witch() {
            super(null);
        }
    }

    static final class Vex extends Entity {
        Vex() {
            super(null);
        }
    }
}
