// Stand-in for Minecraft 1.12.2's GuiScreen (host program, not available here): the host opens it
// with the scaled size, draws it, and hands it mouse and keyboard input.
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected FontRenderer field_146289_q;

    public void func_146280_a(Minecraft minecraft, int width, int height) {
        this.field_146297_k = minecraft;
        this.field_146289_q = minecraft.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        func_73866_w_();
    }

    public void func_73866_w_() {
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
    }

    /** Handles the current mouse event: a pressed button is a click at the scaled position. */
    public void func_146274_d() throws IOException {
        if (Mouse.getEventButton() >= 0) {
            int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
            int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
            func_73864_a(x, y, Mouse.getEventButton());
        }
    }

    /** Handles one key press. */
    public void handleKeyboardInput(char typedChar, int keyCode) throws IOException {
        func_73869_a(typedChar, keyCode);
    }

    public boolean func_73868_f() {
        return true;
    }
}
