// Stand-in for LWJGL 2's Mouse (a device, not available here): the current input event, which the
// host sets before handing it to the open screen.
package org.lwjgl.input;

public class Mouse {
    private static int eventX;
    private static int eventY;
    private static int eventButton = -1;
    private static int eventDWheel;

    /** Makes this the current event; button -1 is none, dWheel is the wheel's movement. */
    public static void setEvent(int x, int y, int button, int dWheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventDWheel = dWheel;
    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static int getEventButton() {
        return eventButton;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }
}
