// Stand-in for Minecraft 1.12.2's Style (host program, not available here): colour, bold and the
// click event of a chat component.
package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;

public class Style {
    private TextFormatting color;
    private Boolean bold;
    private ClickEvent clickEvent;

    public Style func_150238_a(TextFormatting color) {
        this.color = color;
        return this;
    }

    public Style func_150227_a(Boolean bold) {
        this.bold = bold;
        return this;
    }

    public Style func_150241_a(ClickEvent event) {
        this.clickEvent = event;
        return this;
    }

    public ClickEvent func_150235_h() {
        return clickEvent;
    }

    /** The codes that put this style in force, as chat renders it. */
    public String func_150218_j() {
        return (color == null ? "" : color.toString()) + (Boolean.TRUE.equals(bold) ? TextFormatting.BOLD : "");
    }
}
