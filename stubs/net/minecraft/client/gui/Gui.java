// Stand-in for Minecraft 1.12.2's Gui (host program, not available here). No renderer: each text or
// rectangle drawn is one line on standard output, with where it goes and its colour.
package net.minecraft.client.gui;

public class Gui {
    public static void func_73734_a(int left, int top, int right, int bottom, int color) {
        System.out.printf("  [rect] (%d,%d)-(%d,%d) #%08X%n", left, top, right, bottom, color);
    }

    public void func_73731_b(FontRenderer fontRenderer, String text, int x, int y, int color) {
        System.out.printf("  [text] (%d,%d) #%06X \"%s\"%n", x, y, color, FontRenderer.stripFormatting(text));
    }
}
