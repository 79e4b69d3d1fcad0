/*
 * Yes/no dialog whose title, message and button labels come from the translation keys passed in.
 * Its confirm action always asks TeamClientController to make the player leave the team. Clicking
 * Confirm or pressing Enter leaves and returns to the parent screen. Cancel or Escape returns
 * without acting. The game keeps running while it is open.
 */
package com.github.alrevan.team.gui;

import com.github.alrevan.team.system.TeamClientController;

import net.minecraft.EntityPlayer;
import net.minecraft.GuiButton;
import net.minecraft.GuiScreen;
import net.minecraft.I18n;

import org.lwjgl.input.Keyboard;

public class GuiTeamConfirmAction extends GuiScreen {
    /**
     * Button ids checked in actionPerformed; Cancel needs no branch of its own because every
     * accepted click ends by returning to the parent.
     */
    private static final int ID_CONFIRM = 1;
    private static final int ID_CANCEL = 2;

    private final EntityPlayer player;
    private final GuiScreen parent;

    private final String titleKey;
    private final String messageKey;
    private final String confirmKey;
    private final String cancelKey;

    public GuiTeamConfirmAction(EntityPlayer player, GuiScreen parent,
                                String titleKey, String messageKey, String confirmKey, String cancelKey) {
        this.player = player;
        this.parent = parent;
        this.titleKey = titleKey;
        this.messageKey = messageKey;
        this.confirmKey = confirmKey;
        this.cancelKey = cancelKey;
    }

    @Override
    public void initGui() {
        this.buttonList.clear();
        int centerX = this.width / 2;
        // Buttons sit at height/2 + 4. Two 98-pixel buttons with a 4-pixel gap span 200 pixels
        // centred on the screen, inside the 60-pixel panel that runs from height/2 - 30 to
        // height/2 + 30.
        int centerY = this.height / 2 - 24;
        this.buttonList.add(new GuiButton(ID_CONFIRM, centerX - 100, centerY + 28, 98, 20, I18n.getString(confirmKey)));
        this.buttonList.add(new GuiButton(ID_CANCEL, centerX + 2, centerY + 28, 98, 20, I18n.getString(cancelKey)));
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        // Null or disabled buttons are ignored.
        if (button == null || !button.enabled) {
            return;
        }
        if (button.id == ID_CONFIRM) {
            TeamClientController.leaveTeam(player);
        }
        this.mc.displayGuiScreen(parent);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.mc.displayGuiScreen(parent);
            return;
        }
        // Enter on the main keyboard or the keypad acts like Confirm.
        if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            TeamClientController.leaveTeam(player);
            this.mc.displayGuiScreen(parent);
            return;
        }
        // Any other key goes to the default GuiScreen handling.
        super.keyTyped(typedChar, keyCode);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();

        int panelWidth = 232;
        int panelHeight = 60;
        int x0 = this.width / 2 - panelWidth / 2;
        int y0 = this.height / 2 - panelHeight / 2;
        int x1 = this.width / 2 + panelWidth / 2;
        int y1 = this.height / 2 + panelHeight / 2;

        // The darker outer rectangle and the inner one, inset by 1 pixel, form a one-pixel border;
        // colours are ARGB with the alpha byte first.
        this.drawRect(x0, y0, x1, y1, 0xD0000000);
        this.drawRect(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xE0202020);

        this.fontRenderer.drawString(I18n.getString(titleKey), x0 + 8, y0 + 8, 0xFFFFFF);
        this.fontRenderer.drawString(I18n.getString(messageKey), x0 + 8, y0 + 20, 0xCFCFCF);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    @Override
    public boolean allowsImposedChat() {
        return false;
    }
}
