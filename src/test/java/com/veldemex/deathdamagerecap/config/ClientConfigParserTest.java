/*
 * Checks that ClientConfigParser.parse skips each malformed default colour, cause mapping and
 * trait mapping with one warning each, and that lookups fall back for anything skipped.
 */
package com.veldemex.deathdamagerecap.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldemex.deathdamagerecap.domain.DamageTrait;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientConfigParserTest {

    @Test
    void eachMalformedLineIsSkippedWithOneWarning() {
        List<String> warnings = new ArrayList<>();
        // Eight warnings: the bad default colour, six of the seven cause lines (missing colour,
        // extra part, empty key, blank name, four-digit colour, null) and the unknown trait frost;
        // only the drown line is kept, once trimmed and read without a leading #.
        ClientConfigParser.Snapshot snapshot = ClientConfigParser.parse("#12345G",
                new String[] {"fall=Falling", "a=b=c=#FFFFFF", "=Nameless=#FFFFFF", "lava= =#FFFFFF",
                        "lava=Lava=#FF55", null, " drown = Drowning = 55ffff "},
                new String[] {"fire=Hot=#FF0000", "frost=Cold=#0000FF"},
                warnings::add);
        assertEquals(8, warnings.size());
        assertEquals("invalid default bar color \"#12345G\"; using #FFFFFF", warnings.get(0));
        assertEquals("ignored unknown damage trait key \"frost\"; expected one of "
                + "[fire, projectile, magic, explosion, bypasses_armor, absolute]", warnings.get(7));
        assertEquals(1, snapshot.getCauseMappings().size());
        assertEquals("Drowning", snapshot.cause("drown").getDisplayName());
        assertEquals(0x55FFFF, snapshot.cause("drown").getColor());
        // Both lava lines were skipped, so lava is unmapped and cause() falls back to the raw key
        // and DEFAULT_CAUSE_COLOR.
        assertEquals("lava", snapshot.cause("lava").getDisplayName());
        assertEquals(ClientConfigParser.DEFAULT_CAUSE_COLOR, snapshot.cause("lava").getColor());
        assertEquals(0xFF0000, snapshot.trait(DamageTrait.FIRE, "Fire").getColor());
        assertEquals(ClientConfigParser.DEFAULT_TRAIT_COLOR, snapshot.trait(DamageTrait.MAGIC, "Magic").getColor());
    }
}
