// Stand-in of MITE's GuiTextField: edits its text while focused; drawn as [text].
package net.minecraft;

import org.lwjgl.input.Keyboard;

public class GuiTextField extends Gui {
    private final FontRenderer fontRenderer;
    private final int xPos;
    private final int yPos;
    private final int width;
    private final int height;
    private String text = "";
    private int maxStringLength = 32;
    private boolean isFocused;

    public GuiTextField(FontRenderer fontRenderer, int x, int y, int width, int height) {
        this.fontRenderer = fontRenderer;
        this.xPos = x;
        this.yPos = y;
        this.width = width;
        this.height = height;
    }

    public void setMaxStringLength(int length) {
        maxStringLength = length;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public String getText() {
        return text;
    }

    public boolean textboxKeyTyped(char typedChar, int keyCode) {
        if (!isFocused) {
            return false;
        }
        // Only Backspace edits here and text changes only at its end, while Minecraft's field
        // keeps a cursor and handles Delete, the arrow keys and clipboard shortcuts.
        if (keyCode == Keyboard.KEY_BACK) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
            return true;
        }
        if (typedChar < ' ' || typedChar == 127) {
            return false;
        }
        if (text.length() < maxStringLength) {
            text += typedChar;
        }
        return true;
    }

    public void updateCursorCounter() {
    }

    public void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        isFocused = mouseX >= xPos && mouseY >= yPos && mouseX < xPos + width && mouseY < yPos + height;
    }

    public void drawTextBox() {
        fontRenderer.drawString("[" + text + "]", xPos, yPos, 0xE0E0E0);
    }
}
