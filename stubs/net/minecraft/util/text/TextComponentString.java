// Stand-in for Minecraft 1.12.2's TextComponentString (host program, not available here): text,
// a style and appended siblings, rendered with the game's section-sign codes.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

public class TextComponentString implements ITextComponent {
    private final String text;
    private final List<ITextComponent> siblings = new ArrayList<>();
    private Style style = new Style();

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public ITextComponent func_150255_a(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style func_150256_b() {
        return style;
    }

    @Override
    public ITextComponent func_150257_a(ITextComponent component) {
        // The game makes the sibling's style inherit this component's style. This stub does not,
        // so a sibling with no colour renders without the parent's colour.
        siblings.add(component);
        return this;
    }

    @Override
    public List<ITextComponent> func_150253_a() {
        return siblings;
    }

    @Override
    public String func_150254_d() {
        StringBuilder formatted = new StringBuilder(style.func_150218_j()).append(text).append(TextFormatting.RESET);
        for (ITextComponent sibling : siblings) {
            formatted.append(sibling.func_150254_d());
        }
        return formatted.toString();
    }
}
