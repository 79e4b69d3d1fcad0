// Stand-in of MITE's Gui: nothing is rendered.
package net.minecraft;

public class Gui {
    public static void drawRect(int left, int top, int right, int bottom, int color) {
    }
}
