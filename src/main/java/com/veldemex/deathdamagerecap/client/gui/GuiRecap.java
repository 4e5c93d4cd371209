/*
 * Death recap screen. Each row shows a cause label, its damage and share of the total, its traits
 * and a bar sized against the largest row. The constructor resolves every row once, sums the
 * total, finds the maximum and logs diagnostics. The init hook wraps all text with the screen's
 * font and caches per-row pixel heights, and drawing reads only that cache. The wheel handler
 * moves scrollOffset freely, and drawing clamps it against the cached content height before
 * placing rows under a scissor box below the fixed header.
 */
package com.veldemex.deathdamagerecap.client.gui;

import com.veldemex.deathdamagerecap.client.ClientPresentationResolver;
import com.veldemex.deathdamagerecap.diagnostics.RecapDiagnostics;
import com.veldemex.deathdamagerecap.domain.DeathRecap;
import com.veldemex.deathdamagerecap.domain.RecapRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.text.TextFormatting;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class GuiRecap extends GuiScreen {

    private static final int CONTENT_WIDTH = 180;
    private static final int TEXT_LINE_HEIGHT = 10;
    private static final int BAR_HEIGHT = 8;
    private static final int ROW_GAP = 7;
    private static final String TRAIT_PREFIX = "Trait: ";

    private final List<PresentedRow> rows;
    private final float maxDamage;
    private final double totalDamage;
    private final int trackingDuration;
    /**
     * Stays empty until the init hook runs, so drawing before init shows no rows and no scrollbar.
     */
    private List<LayoutRow> layoutRows = Collections.emptyList();

    /**
     * Pixels scrolled down from the top of the row list. It is clamped only while drawing, since
     * the wheel handler does not know the content height.
     */
    private float scrollOffset = 0;

    public GuiRecap(DeathRecap recap, ClientPresentationResolver resolver) {
        this.trackingDuration = recap.getTrackingDurationSeconds();
        this.rows = new ArrayList<PresentedRow>(recap.getRows().size());
        float max = 0.0F;
        double total = 0.0D;
        for (RecapRow row : recap.getRows()) {
            ClientPresentationResolver.Presentation presentation = resolver.resolve(row);
            rows.add(new PresentedRow(row, presentation));
            // The bar scale needs the largest single row and the percentages need the sum, so both
            // are computed in one pass here rather than on every frame.
            max = Math.max(max, row.getAmount());
            total += row.getAmount();
        }
        this.maxDamage = max;
        this.totalDamage = total;
        logDisplayedRows();
    }

    /**
     * Wraps every label to CONTENT_WIDTH and pre-computes row heights. This runs through the
     * superclass init hook, so the layout follows the current font each time the screen is
     * initialised.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();

        List<LayoutRow> layouts = new ArrayList<LayoutRow>(rows.size());
        for (PresentedRow row : rows) {
            List<String> causeLines = field_146289_q.func_78271_c(row.presentation.getLabel(), CONTENT_WIDTH);

            List<LayoutTrait> traitLayouts = new ArrayList<LayoutTrait>(row.presentation.getTraits().size());
            // Trait text gets CONTENT_WIDTH minus the pixel width of "Trait: ". That way wrapped
            // continuation lines line up with the first line, which is drawn after the prefix.
            int traitWidth = CONTENT_WIDTH - field_146289_q.func_78256_a(TRAIT_PREFIX);
            for (ClientPresentationResolver.TraitPresentation trait : row.presentation.getTraits()) {
                traitLayouts.add(new LayoutTrait(
                        trait,
                        field_146289_q.func_78271_c(trait.getLabel(), traitWidth)));
            }

            layouts.add(new LayoutRow(row, causeLines, traitLayouts));
        }
        this.layoutRows = Collections.unmodifiableList(layouts);
    }

    /**
     * Any key press, with no check of keyCode, runs only this call; the superclass key handling is
     * never invoked. The mouse click handler below does the same for any button.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        this.field_146297_k.func_147108_a(null);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int dWheel = Mouse.getEventDWheel();
        // Each wheel event moves the list 25 pixels, whatever the wheel delta's size. Up scrolls
        // toward the top.
        if (dWheel != 0) {

            if (dWheel > 0) {
                scrollOffset -= 25;
            } else if (dWheel < 0) {
                scrollOffset += 25;
            }
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {

        // The visible list area is the screen height minus the 50-pixel header. For example,
        // content height 300 on a 250-high screen gives maxScroll = 300 - 200 = 100.
        int maxScroll = Math.max(0, contentHeight() - (this.field_146295_m - 50));

        if (scrollOffset < 0) scrollOffset = 0;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;

        String title = TextFormatting.RED + "" + TextFormatting.BOLD + "Death Recap";
        this.func_73731_b(this.field_146289_q, title, 15, 10, 0xFFFFFF);

        String subtitle = TextFormatting.GRAY + "Damage taken " + trackingDuration + " seconds before death";
        this.func_73731_b(this.field_146289_q, subtitle, 15, 20, 0xFFFFFF);

        String totalLine = TextFormatting.GRAY + "Total Damage: " + formatAmount(totalDamage);
        this.func_73731_b(this.field_146289_q, totalLine, 15, 30, 0xFFFFFF);

        ScaledResolution sr = new ScaledResolution(this.field_146297_k);
        int scale = sr.func_78325_e();

        // glScissor takes window pixels from the bottom-left corner, so GUI units are multiplied
        // by the scale factor. The box spans 250 units wide from the bottom of the window up to 50
        // units below the top. Rows scrolled into the header are clipped.
        GL11.glEnable(GL11.GL_SCISSOR_TEST);

        int scissorX = 0;
        int scissorY = 0;
        int scissorWidth = 250 * scale;
        int scissorHeight = (this.field_146295_m - 50) * scale;

        GL11.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);

        int startY = 50;
        int rowTop = startY - (int) scrollOffset;

        for (LayoutRow layoutRow : layoutRows) {
            int height = layoutRow.height;
            int yPos = rowTop;
            // rowTop advances before the visibility check, so skipped rows still push later rows
            // down by their height.
            rowTop += height;

            // Rows lying wholly below the screen or wholly above the list area are not drawn;
            // partly visible rows are drawn and clipped by the scissor box.
            if (yPos > this.field_146295_m || yPos + height < 50) {
                continue;
            }

            PresentedRow presentedRow = layoutRow.presentedRow;
            float amount = presentedRow.row.getAmount();
            int maxBarWidth = CONTENT_WIDTH;
            int barStartX = 15;

            // The share is against the sum of all rows: 4 of a total of 10 prints "40.0%". The bar
            // is against the largest row: amount 4 with a maximum of 8 gives 90 of the 180 pixels.
            // Both guard against division by zero.
            double percentage = (totalDamage > 0) ? (amount / totalDamage) * 100 : 0;

            float scaleBar = maxDamage > 0 ? amount / maxDamage : 0;
            int barWidth = (int) (maxBarWidth * scaleBar);

            int textY = yPos;
            for (String causeLine : layoutRow.causeLines) {
                this.func_73731_b(this.field_146289_q, causeLine, barStartX, textY, 0xFFFFFF);
                textY += TEXT_LINE_HEIGHT;
            }

            String metrics =
                    TextFormatting.GRAY + "Damage: " + formatAmount(amount)
                            + " (" + String.format(Locale.ROOT, "%.1f%%", percentage) + ")";
            this.func_73731_b(this.field_146289_q, metrics, barStartX, textY, 0xFFFFFF);
            textY += TEXT_LINE_HEIGHT;

            int traitTextX = barStartX + field_146289_q.func_78256_a(TRAIT_PREFIX);
            for (LayoutTrait traitLayout : layoutRow.traitLayouts) {
                boolean firstLine = true;
                for (String traitLine : traitLayout.lines) {
                    // The grey prefix is drawn only beside a trait's first wrapped line; the
                    // following lines are indented with no prefix.
                    if (firstLine) {
                        this.func_73731_b(this.field_146289_q, TRAIT_PREFIX, barStartX, textY, 0xAAAAAA);
                        firstLine = false;
                    }
                    this.func_73731_b(this.field_146289_q, traitLine, traitTextX, textY, traitLayout.presentation.getColor());
                    textY += TEXT_LINE_HEIGHT;
                }
            }

            this.func_73734_a(
                    barStartX,
                    textY,
                    barStartX + barWidth,
                    textY + BAR_HEIGHT,
                    0xFF000000 | presentedRow.presentation.getColor());
        }

        GL11.glDisable(GL11.GL_SCISSOR_TEST);

        // The scrollbar is drawn only when content overflows. With maxScroll 100 on a 250-high
        // screen, the track is 195 high and the thumb is max(10, 195 * 195 / 295) = 128 pixels.
        if (maxScroll > 0) {
            int scrollbarX = 205;
            int scrollbarY = 50;
            int scrollbarHeight = this.field_146295_m - 55;

            this.func_73734_a(scrollbarX, scrollbarY, scrollbarX + 2, scrollbarY + scrollbarHeight, 0x80000000);

            int thumbHeight = Math.max(10, (scrollbarHeight * scrollbarHeight) / (maxScroll + scrollbarHeight));

            int thumbY = scrollbarY + (int) ((scrollbarHeight - thumbHeight) * (scrollOffset / maxScroll));
            this.func_73734_a(scrollbarX, thumbY, scrollbarX + 2, thumbY + thumbHeight, 0xFFC0C0C0);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    private static final class PresentedRow {

        private final RecapRow row;
        private final ClientPresentationResolver.Presentation presentation;

        private PresentedRow(RecapRow row, ClientPresentationResolver.Presentation presentation) {
            this.row = row;
            this.presentation = presentation;
        }
    }

    /**
     * Holds one row's wrapped text and its total pixel height. The height is cause lines, one
     * metrics line and trait lines at 10 pixels each, plus an 8-pixel bar and a 7-pixel gap. For
     * example, 2 cause lines and one single-line trait give 20 + 10 + 10 + 8 + 7 = 55.
     */
    private static final class LayoutRow {

        private final PresentedRow presentedRow;
        private final List<String> causeLines;
        private final List<LayoutTrait> traitLayouts;
        private final int height;

        private LayoutRow(PresentedRow presentedRow, List<String> causeLines, List<LayoutTrait> traitLayouts) {
            this.presentedRow = presentedRow;
            this.causeLines = Collections.unmodifiableList(new ArrayList<String>(causeLines));
            this.traitLayouts = Collections.unmodifiableList(new ArrayList<LayoutTrait>(traitLayouts));

            int traitLineCount = 0;
            for (LayoutTrait traitLayout : this.traitLayouts) {
                traitLineCount += traitLayout.lines.size();
            }

            this.height = this.causeLines.size() * TEXT_LINE_HEIGHT
                    + TEXT_LINE_HEIGHT
                    + traitLineCount * TEXT_LINE_HEIGHT
                    + BAR_HEIGHT
                    + ROW_GAP;
        }
    }

    private static final class LayoutTrait {

        private final ClientPresentationResolver.TraitPresentation presentation;
        private final List<String> lines;

        private LayoutTrait(ClientPresentationResolver.TraitPresentation presentation, List<String> lines) {
            this.presentation = presentation;
            this.lines = Collections.unmodifiableList(new ArrayList<String>(lines));
        }
    }

    private int contentHeight() {
        int height = 0;
        for (LayoutRow row : layoutRows) {
            height += row.height;
        }
        return height;
    }

    /**
     * Uses three significant digits for tiny non-zero or very large values so they do not print as
     * "0.0" or as long digit strings. For example, 0.01 gives "0.0100" and 2500000 gives
     * "2.50e+06". Any other value, zero included, gets one decimal: 12.34 gives "12.3".
     */
    static String formatAmount(double amount) {
        double absolute = Math.abs(amount);
        if ((absolute > 0.0D && absolute < 0.05D) || absolute >= 1_000_000.0D) {
            return String.format(Locale.ROOT, "%.3g", amount);
        }
        return String.format(Locale.ROOT, "%.1f", amount);
    }

    /**
     * Runs only when diagnostics are enabled. Each row is written as a brace-wrapped record with
     * the same values the screen shows, and the colour is reduced to its 24 RGB bits as six hex
     * digits.
     */
    private void logDisplayedRows() {
        if (!RecapDiagnostics.isEnabled()) {
            return;
        }

        List<String> displayedRows = new ArrayList<String>(rows.size());
        for (PresentedRow presentedRow : rows) {
            double percentage = totalDamage > 0 ? presentedRow.row.getAmount() / totalDamage * 100.0 : 0.0;
            displayedRows.add("{" +
                    "label=\"" + sanitize(presentedRow.presentation.getLabel()) + "\"," +
                    "amount=" + String.format(Locale.ROOT, "%.1f", presentedRow.row.getAmount()) + "," +
                    "percentage=" + String.format(Locale.ROOT, "%.1f", percentage) + "," +
                    "traits=" + presentedRow.presentation.getTraitLabels() + "," +
                    "color=#" + String.format(Locale.ROOT, "%06X", presentedRow.presentation.getColor() & 0x00FFFFFF) +
                    '}');
        }

        RecapDiagnostics.logDisplayed(trackingDuration, totalDamage, displayedRows);
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and control characters
     * are not doubled afterwards.
     */
    private static String sanitize(String value) {
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\t", "\\t");
    }
}
