// Stand-in of MITE's Minecraft: the local client's open screen, player, settings and tick.
package net.minecraft;

public class Minecraft {
    public GuiScreen currentScreen;
    public EntityClientPlayerMP thePlayer;
    public GameSettings gameSettings = new GameSettings();
    public FontRenderer fontRenderer = new FontRenderer();
    public int displayWidth = 854;
    public int displayHeight = 480;

    public void displayGuiScreen(GuiScreen screen) {
        currentScreen = screen;
        if (screen != null) {
            // The size is always half the display here, while Minecraft scales by its GUI-scale
            // setting.
            screen.setWorldAndResolution(this, displayWidth / 2, displayHeight / 2);
        }
    }

    public void runTick() {
        if (currentScreen != null) {
            currentScreen.updateScreen();
        }
    }
}
