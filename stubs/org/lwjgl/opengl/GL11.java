// Stand-in for LWJGL 2's GL11 (a device, not available here): no renderer, so each call the mod
// makes is one line on standard output.
package org.lwjgl.opengl;

public class GL11 {
    public static final int GL_SCISSOR_TEST = 0x0C11;

    public static void glEnable(int cap) {
        System.out.printf("  [gl] enable 0x%04X%n", cap);
    }

    public static void glDisable(int cap) {
        System.out.printf("  [gl] disable 0x%04X%n", cap);
    }

    public static void glScissor(int x, int y, int width, int height) {
        System.out.printf("  [gl] scissor x=%d y=%d width=%d height=%d%n", x, y, width, height);
    }
}
