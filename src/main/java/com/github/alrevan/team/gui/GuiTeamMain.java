/*
 * Main team menu with seven stacked buttons. They open the create, invite, leave, transfer, rename
 * and member screens, or close the menu. Their enabled state follows the client-side TeamView held
 * in TeamClientState: it is applied on each initialization and again on every tick through
 * updateScreen, so changes to the view made while the menu is open show up. Each initialization
 * also asks TeamClientController to query the team state. If an invite is pending, the first
 * initialization hands over to GuiTeamInviteAction, which returns here afterwards.
 */
package com.github.alrevan.team.gui;

import com.github.alrevan.team.system.TeamClientController;
import com.github.alrevan.team.system.TeamClientState;

import net.minecraft.EntityPlayer;
import net.minecraft.GuiButton;
import net.minecraft.GuiScreen;
import net.minecraft.I18n;

import org.lwjgl.input.Keyboard;

public class GuiTeamMain extends GuiScreen {
    private static final int ID_CREATE = 1;
    private static final int ID_INVITE = 2;
    private static final int ID_LEAVE = 3;
    private static final int ID_TRANSFER = 4;
    private static final int ID_RENAME = 5;
    private static final int ID_MEMBERS = 6;
    private static final int ID_CLOSE = 7;

    private final EntityPlayer player;
    /**
     * Set once this screen has shown the pending invite dialog. initGui runs again when the dialog
     * returns here; without this flag the dialog would reopen while the invite is still pending,
     * as it is after Escape.
     */
    private boolean inviteShown;

    public GuiTeamMain(EntityPlayer player) {
        this.player = player;
    }

    @Override
    public void initGui() {
        this.buttonList.clear();

        int centerX = this.width / 2;
        // The seven buttons start at height/2 - 66 and step 24 pixels, so the last ends at
        // height/2 + 98, inside the panel drawn from height/2 - 78 to height/2 + 122.
        int centerY = this.height / 2 - 66;

        this.buttonList.add(new GuiButton(ID_CREATE, centerX - 90, centerY, 180, 20, I18n.getString("team.button.create")));
        this.buttonList.add(new GuiButton(ID_INVITE, centerX - 90, centerY + 24, 180, 20, I18n.getString("team.button.invite")));
        this.buttonList.add(new GuiButton(ID_LEAVE, centerX - 90, centerY + 48, 180, 20, I18n.getString("team.button.leave")));
        this.buttonList.add(new GuiButton(ID_TRANSFER, centerX - 90, centerY + 72, 180, 20, I18n.getString("team.button.transfer")));
        this.buttonList.add(new GuiButton(ID_RENAME, centerX - 90, centerY + 96, 180, 20, I18n.getString("team.button.rename")));
        this.buttonList.add(new GuiButton(ID_MEMBERS, centerX - 90, centerY + 120, 180, 20, I18n.getString("team.button.members")));
        // Close button; its id has no branch in actionPerformed and falls through to closing the
        // menu.
        this.buttonList.add(new GuiButton(ID_CLOSE, centerX - 90, centerY + 144, 180, 20, I18n.getString("gui.cancel")));

        // Enabled states come from the last cached view, applied before the new query is sent.
        refreshRoleButtons();
        TeamClientController.queryTeamState(player);

        TeamClientState.PendingInvite pendingInvite = TeamClientState.getPendingInvite();
        if (pendingInvite != null && !inviteShown) {
            inviteShown = true;
            // Showing another screen from initGui replaces this one on display. The dialog's
            // parent is this same instance, so inviteShown survives the round trip.
            this.mc.displayGuiScreen(new GuiTeamInviteAction(player, this, pendingInvite));
        }
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        if (button == null || !button.enabled) {
            return;
        }

        // Create, invite, transfer and rename all use GuiTeamTextAction; only the translation keys
        // and the action type passed in differ.
        if (button.id == ID_CREATE) {
            this.mc.displayGuiScreen(new GuiTeamTextAction(player, this,
                    "team.dialog.create.title", "team.dialog.create.input",
                    "team.dialog.create.confirm", "gui.cancel", GuiTeamTextAction.ActionType.CREATE));
            return;
        }

        if (button.id == ID_INVITE) {
            this.mc.displayGuiScreen(new GuiTeamTextAction(player, this,
                    "team.dialog.invite.title", "team.dialog.invite.input",
                    "team.dialog.invite.confirm", "team.dialog.invite.cancel", GuiTeamTextAction.ActionType.INVITE));
            return;
        }

        if (button.id == ID_LEAVE) {
            this.mc.displayGuiScreen(new GuiTeamConfirmAction(player, this,
                    "team.dialog.leave.title", "team.dialog.leave.message",
                    "team.dialog.leave.confirm", "gui.cancel"));
            return;
        }

        if (button.id == ID_TRANSFER) {
            this.mc.displayGuiScreen(new GuiTeamTextAction(player, this,
                    "team.dialog.transfer.title", "team.dialog.transfer.input",
                    "team.dialog.transfer.confirm", "gui.cancel", GuiTeamTextAction.ActionType.TRANSFER));
            return;
        }

        if (button.id == ID_RENAME) {
            this.mc.displayGuiScreen(new GuiTeamTextAction(player, this,
                    "team.dialog.rename.title", "team.dialog.rename.input",
                    "team.dialog.rename.confirm", "gui.cancel", GuiTeamTextAction.ActionType.RENAME));
            return;
        }

        if (button.id == ID_MEMBERS) {
            this.mc.displayGuiScreen(new GuiTeamMemberManage(player, this));
            return;
        }

        // Reached only by the close button, since every other id returns earlier; null closes all
        // screens.
        this.mc.displayGuiScreen(null);
    }

    @Override
    public void updateScreen() {
        super.updateScreen();
        // Re-applied every tick so the buttons follow TeamView changes received while the menu is
        // open.
        refreshRoleButtons();
    }

    @Override
    protected void keyTyped(char typedChar, int keyCode) {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            this.mc.displayGuiScreen(null);
            return;
        }
        super.keyTyped(typedChar, keyCode);
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        this.drawDefaultBackground();

        int panelWidth = 208;
        int x0 = this.width / 2 - panelWidth / 2;
        int y0 = this.height / 2 - 78;
        int x1 = this.width / 2 + panelWidth / 2;
        int y1 = this.height / 2 + 122;

        this.drawRect(x0, y0, x1, y1, 0xD0000000);
        this.drawRect(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xE0202020);

        TeamClientState.TeamView teamView = TeamClientState.getTeamView();
        String title = I18n.getString("team.title");
        // The team name is added to the title only when the view says the player is in a team and
        // the name is non-empty.
        if (teamView != null && teamView.inTeam && teamView.teamName != null && teamView.teamName.length() > 0) {
            title = I18n.getStringParams("team.title.with_name", title, teamView.teamName);
        }

        this.fontRenderer.drawString(title, x0 + 8, y0 + 2, 0xFFFFFF);
        // The hint sits 13 pixels above the panel's bottom edge, at height/2 + 109, below the last
        // button.
        this.fontRenderer.drawString(I18n.getString("team.tip.accept_deny"), x0 + 8, y1 - 13, 0xCFCFCF);

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    private void refreshRoleButtons() {
        TeamClientState.TeamView teamView = TeamClientState.getTeamView();
        // With no view yet the player counts as teamless, so among the role buttons only Create is
        // enabled.
        boolean inTeam = teamView != null && teamView.inTeam;
        // The leader flag counts only while in a team, so a teamless view never enables the leader
        // buttons.
        boolean leader = inTeam && teamView.leader;

        for (Object object : this.buttonList) {
            // Entries are read as Object, so each is checked before the cast.
            if (!(object instanceof GuiButton)) {
                continue;
            }
            GuiButton button = (GuiButton) object;
            // Create is enabled only without a team and Leave for any member. Invite, Transfer,
            // Rename and Members are enabled only for the leader. Close is never changed.
            if (button.id == ID_CREATE) {
                button.enabled = !inTeam;
            } else if (button.id == ID_INVITE) {
                button.enabled = leader;
            } else if (button.id == ID_LEAVE) {
                button.enabled = inTeam;
            } else if (button.id == ID_TRANSFER || button.id == ID_RENAME || button.id == ID_MEMBERS) {
                button.enabled = leader;
            }
        }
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
