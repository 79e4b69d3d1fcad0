/*
 * Paged kick list for the player's team. Each initialization queries the team state and then
 * builds one button per non-empty member name on the current page from the cached TeamView. Other
 * members are labelled as kick entries, and the player's own entry is disabled. Clicking a member
 * asks TeamClientController to kick that name, queries the state again and opens a fresh screen
 * with the same parent. Previous and Next appear only when there are more than five members.
 */
package com.github.alrevan.team.gui;

import com.github.alrevan.team.system.TeamClientController;
import com.github.alrevan.team.system.TeamClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.EntityPlayer;
import net.minecraft.GuiButton;
import net.minecraft.GuiScreen;
import net.minecraft.I18n;

import org.lwjgl.input.Keyboard;

public class GuiTeamMemberManage extends GuiScreen {
    /**
     * Navigation ids are far above the member button ids, which run 1 to 5, so the two never
     * collide.
     */
    private static final int ID_BACK = 9000;
    private static final int ID_PREV = 9001;
    private static final int ID_NEXT = 9002;
    /**
     * Example: 12 members give (12 + 4) / 5 = 3 pages, and page 2 holds the members at indices 10
     * and 11.
     */
    private static final int PAGE_SIZE = 5;

    private final EntityPlayer player;
    private final GuiScreen parent;
    /**
     * Names shown on the current page, in button order; a member button's id minus 1 indexes this
     * list.
     */
    private final List<String> displayedMembers = new ArrayList<String>();
    /**
     * Zero-based page index. It is kept across initGui calls but starts again at 0 when a kick
     * opens a new instance.
     */
    private int page;

    public GuiTeamMemberManage(EntityPlayer player, GuiScreen parent) {
        this.player = player;
        this.parent = parent;
    }

    @Override
    public void initGui() {
        this.buttonList.clear();
        this.displayedMembers.clear();

        TeamClientController.queryTeamState(player);

        int centerX = this.width / 2;
        int centerY = this.height / 2 - 62;

        TeamClientState.TeamView teamView = TeamClientState.getTeamView();
        List<String> members = teamView == null ? null : teamView.members;

        int row = 0;
        // Example: page 1 with 7 members covers indices 5 and 6, because endIndex is clamped to
        // the list size.
        int startIndex = page * PAGE_SIZE;
        int endIndex = members == null ? 0 : Math.min(members.size(), startIndex + PAGE_SIZE);
        if (members != null) {
            for (int i = startIndex; i < endIndex; i++) {
                String member = members.get(i);
                if (member == null || member.length() == 0) {
                    // Skipped names do not advance row, so button ids stay in step with
                    // displayedMembers.
                    continue;
                }

                // The own entry is matched to the entity name ignoring case, shown without the
                // kick label and disabled, so the player cannot kick themselves from this list.
                boolean self = (player != null) && player.getEntityName().equalsIgnoreCase(member);
                String label = member;
                if (!self) {
                    label = I18n.getStringParams("team.member.kick", member);
                }
                // Rows are 22 pixels apart from height/2 - 62, so the fifth row ends at height/2 +
                // 46, above the paging buttons at height/2 + 52.
                GuiButton button = new GuiButton(row + 1, centerX - 100, centerY + row * 22, 200, 20, label);
                button.enabled = !self;
                this.buttonList.add(button);

                this.displayedMembers.add(member);
                row++;
            }
        }

        if (members != null && members.size() > PAGE_SIZE) {
            int totalPages = (members.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            GuiButton prev = new GuiButton(ID_PREV, centerX - 100, this.height / 2 + 52, 98, 20, I18n.getString("team.member.previous"));
            GuiButton next = new GuiButton(ID_NEXT, centerX + 2, this.height / 2 + 52, 98, 20, I18n.getString("team.member.next"));
            // Previous is disabled on the first page and Next on the last.
            prev.enabled = page > 0;
            next.enabled = page < totalPages - 1;
            this.buttonList.add(prev);
            this.buttonList.add(next);
        }

        this.buttonList.add(new GuiButton(ID_BACK, centerX - 100, this.height / 2 + 76, 200, 20, I18n.getString("gui.cancel")));
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        if (button == null || !button.enabled) {
            return;
        }
        if (button.id == ID_BACK) {
            this.mc.displayGuiScreen(parent);
            return;
        }
        if (button.id == ID_PREV) {
            // Guarded so the page never goes below zero; initGui then rebuilds the buttons for the
            // new page.
            if (page > 0) {
                page -= 1;
            }
            initGui();
            return;
        }
        if (button.id == ID_NEXT) {
            // No upper clamp is needed here: Next is enabled only below the last page, and
            // disabled buttons are rejected above.
            page += 1;
            initGui();
            return;
        }

        // Any remaining id is a member button; ids outside the displayed range are ignored.
        int clickedIndex = button.id - 1;
        if (clickedIndex < 0 || clickedIndex >= displayedMembers.size()) {
            return;
        }

        String targetName = displayedMembers.get(clickedIndex);
        TeamClientController.kickMember(player, targetName);
        TeamClientController.queryTeamState(player);
        // Reopening as a new instance rebuilds the list from the view and starts again on the
        // first page.
        this.mc.displayGuiScreen(new GuiTeamMemberManage(player, parent));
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

        int panelWidth = 232;
        int x0 = this.width / 2 - panelWidth / 2;
        int y0 = this.height / 2 - 84;
        int x1 = this.width / 2 + panelWidth / 2;
        int y1 = this.height / 2 + 94;

        this.drawRect(x0, y0, x1, y1, 0xD0000000);
        this.drawRect(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xE0202020);

        this.fontRenderer.drawString(I18n.getString("team.member.title"), x0 + 8, y0 + 4, 0xFFFFFF);

        TeamClientState.TeamView teamView = TeamClientState.getTeamView();
        // Page text appears only when there are members; for example, 7 members on page 0 read as
        // page 1 of 2.
        if (teamView == null || teamView.members == null || teamView.members.isEmpty()) {
            this.fontRenderer.drawString(I18n.getString("team.member.empty"), x0 + 8, y0 + 26, 0xCFCFCF);
        } else {
            int totalPages = (teamView.members.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            String pageText = I18n.getStringParams("team.member.page", page + 1, totalPages);
            this.fontRenderer.drawString(pageText, x1 - this.fontRenderer.getStringWidth(pageText) - 8, y0 + 4, 0xCFCFCF);
        }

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
