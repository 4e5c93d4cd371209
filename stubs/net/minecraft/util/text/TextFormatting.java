// Stand-in for Minecraft 1.12.2's TextFormatting (host program, not available here): the game's
// section-sign codes for the formats the mod uses.
package net.minecraft.util.text;

public enum TextFormatting {
    GOLD('6'),
    GRAY('7'),
    RED('c'),
    BOLD('l'),
    RESET('r');

    private final String controlString;

    TextFormatting(char code) {
        this.controlString = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return controlString;
    }
}
