// Stand-in of MITE's FontRenderer: records each drawn string so the console can print a screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    public final List<String> drawnStrings = new ArrayList<String>();

    public int drawString(String text, int x, int y, int color) {
        drawnStrings.add(text);
        return x + getStringWidth(text);
    }

    public int getStringWidth(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
