/*
 * Dialog for a pending team invite. Accept or Deny sends the matching request to
 * TeamClientController with the inviter's name, clears the stored invite in TeamClientState and
 * returns to the parent screen. Escape returns without answering, so the invite stays stored as
 * pending.
 */
package com.github.alrevan.team.gui;

import com.github.alrevan.team.system.TeamClientController;
import com.github.alrevan.team.system.TeamClientState;

import net.minecraft.EntityPlayer;
import net.minecraft.GuiButton;
import net.minecraft.GuiScreen;
import net.minecraft.I18n;

import org.lwjgl.input.Keyboard;

public class GuiTeamInviteAction extends GuiScreen {
    private static final int ID_ACCEPT = 1;
    private static final int ID_DENY = 2;

    private final EntityPlayer player;
    private final GuiScreen parent;
    private final TeamClientState.PendingInvite invite;

    public GuiTeamInviteAction(EntityPlayer player, GuiScreen parent, TeamClientState.PendingInvite invite) {
        this.player = player;
        this.parent = parent;
        this.invite = invite;
    }

    @Override
    public void initGui() {
        this.buttonList.clear();
        int centerX = this.width / 2;
        // Buttons land at height/2 + 2, 98 pixels wide with a 4-pixel gap, inside the panel drawn
        // from height/2 - 36 to height/2 + 28.
        int centerY = this.height / 2 - 16;
        this.buttonList.add(new GuiButton(ID_ACCEPT, centerX - 100, centerY + 18, 98, 20, I18n.getString("team.invite.accept")));
        this.buttonList.add(new GuiButton(ID_DENY, centerX + 2, centerY + 18, 98, 20, I18n.getString("team.invite.deny")));
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        if (button == null || !button.enabled) {
            return;
        }
        if (button.id == ID_ACCEPT) {
            // A null invite sends an empty inviter name rather than failing.
            TeamClientController.acceptInvite(player, invite == null ? "" : invite.inviterName);
            // Cleared once answered, so a later GuiTeamMain does not offer the same invite again.
            TeamClientState.clearPendingInvite();
        } else if (button.id == ID_DENY) {
            TeamClientController.denyInvite(player, invite == null ? "" : invite.inviterName);
            TeamClientState.clearPendingInvite();
        }
        // Both answers, and any other accepted click, end by returning to the parent screen.
        this.mc.displayGuiScreen(parent);
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.mc.displayGuiScreen(parent);
            return;
        }
        super.keyTyped(typedChar, keyCode);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();

        int panelWidth = 252;
        int x0 = this.width / 2 - panelWidth / 2;
        int y0 = this.height / 2 - 36;
        int x1 = this.width / 2 + panelWidth / 2;
        // The bottom edge is at height/2 + 28, which leaves 6 pixels below the buttons, whose
        // bottom is at height/2 + 22.
        int y1 = this.height / 2 + 28;

        this.drawRect(x0, y0, x1, y1, 0xD0000000);
        this.drawRect(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xE0202020);
        this.fontRenderer.drawString(I18n.getString("team.invite.title"), x0 + 8, y0 + 8, 0xFFFFFF);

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
