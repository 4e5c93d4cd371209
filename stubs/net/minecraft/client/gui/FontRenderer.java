// Stand-in for Minecraft 1.12.2's FontRenderer (host program, not available here): every character
// is 6 pixels wide, formatting codes take none, and text wraps at spaces to a width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    private static final int CHAR_WIDTH = 6;

    /**
     * Every character counts as 6 pixels here, while the game's renderer uses a width per glyph,
     * so widths and wrap points differ from it.
     */
    public int func_78256_a(String text) {
        return stripFormatting(text).length() * CHAR_WIDTH;
    }

    public List<String> func_78271_c(String text, int wrapWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (func_78256_a(candidate) <= wrapWidth) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
            }
            line.setLength(0);
            for (char character : word.toCharArray()) {
                if (line.length() > 0 && func_78256_a(line.toString() + character) > wrapWidth) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(character);
            }
        }
        lines.add(line.toString());
        return lines;
    }

    static String stripFormatting(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
