// Stand-in of MITE's GuiScreen: sized by Minecraft, a click goes to the enabled button under the
// mouse, Esc closes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;

public class GuiScreen extends Gui {
    protected Minecraft mc;
    protected FontRenderer fontRenderer;
    protected List buttonList = new ArrayList();
    public int width;
    public int height;

    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.fontRenderer = mc.fontRenderer;
        this.width = width;
        this.height = height;
        buttonList.clear();
        initGui();
    }

    public void initGui() {
    }

    /**
     * Nothing is drawn here, while Minecraft's screen draws each button in buttonList.
     */
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    }

    public void drawDefaultBackground() {
    }

    public void updateScreen() {
    }

    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            mc.displayGuiScreen(null);
        }
    }

    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        for (Object object : buttonList) {
            GuiButton button = (GuiButton) object;
            // No click sound is played here, unlike Minecraft's screen.
            if (mouseButton == 0 && button.mousePressed(mc, mouseX, mouseY)) {
                actionPerformed(button);
                return;
            }
        }
    }

    protected void actionPerformed(GuiButton button) {
    }

    public boolean doesGuiPauseGame() {
        return true;
    }

    public boolean allowsImposedChat() {
        return true;
    }
}
