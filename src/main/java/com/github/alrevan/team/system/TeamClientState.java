/*
 * Client-side cache that server pushes fill: it holds the one pending invite and a snapshot
 * TeamView of the player's team. Every accessor is synchronized on the class, so callers on
 * different threads swap and read whole references. A TeamView cannot change after it is built, so
 * a returned snapshot can be read without the lock. Receiving an invite replaces any earlier one
 * and prints two chat lines, one of them naming the key bound to open the team GUI.
 */
package com.github.alrevan.team.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.EntityClientPlayerMP;
import net.minecraft.Minecraft;

import org.lwjgl.input.Keyboard;

/**
 * 客户端缓存队伍状态与待处理邀请。
 */
public final class TeamClientState {

    /**
     * 待处理邀请。
     */
    public static final class PendingInvite {
        public final String inviterName;
        public final String teamName;

        public PendingInvite(String inviterName, String teamName) {
            this.inviterName = inviterName;
            this.teamName = teamName;
        }
    }

    /**
     * 客户端“队伍视图”。
     * <p>
     * 字段：
     * • inTeam ：当前是否有队伍
     * • teamName：队伍名
     * • leader ：当前玩家是否是队长
     * • members：成员展示名列表
     */
    public static final class TeamView {
        /**
         * TeamView fields are final and its member list cannot be modified, so a snapshot never
         * changes after creation.
         */
        public final boolean inTeam;
        public final String teamName;
        public final boolean leader;
        public final List<String> members;

        private TeamView(boolean inTeam, String teamName, boolean leader, List<String> members) {
            this.inTeam = inTeam;
            this.teamName = teamName;
            this.leader = leader;
            this.members = members;
        }

        public static TeamView empty() {
            return new TeamView(false, "", false, Collections.<String>emptyList());
        }

        public static TeamView of(boolean inTeam, String teamName, boolean leader, List<String> members) {
            List<String> safeMembers;
            // A null or empty input shares the immutable empty list instead of allocating a new
            // one.
            if (members == null || members.isEmpty()) {
                safeMembers = Collections.emptyList();
            } else {
                // 复制一份，避免外部传入的列表后续被修改影响客户端缓存。
                safeMembers = Collections.unmodifiableList(new ArrayList<>(members));
            }
            return new TeamView(inTeam, teamName == null ? "" : teamName, leader, safeMembers);
        }
    }

    private static PendingInvite pendingInvite;

    private static TeamView teamView = TeamView.empty();

    private TeamClientState() {
    }

    /**
     * 缓存邀请并提示客户端。
     */
    public static synchronized void onInviteReceived(Minecraft mc, String inviterName, String teamName) {
        // The invite is cached before the player check, so it is kept even when there is no player
        // yet; null names become empty strings.
        pendingInvite = new PendingInvite(inviterName == null ? "" : inviterName, teamName == null ? "" : teamName);

        if (mc == null || mc.thePlayer == null) {
            return;
        }

        EntityClientPlayerMP player = mc.thePlayer;
        int keyCode = TeamKeybinds.OPEN_TEAM_GUI.keyCode;
        // Keyboard.getKeyName can return null for unknown key codes, which is why a translated
        // placeholder is used instead.
        String keyName = Keyboard.getKeyName(keyCode);
        if (keyName == null || keyName.length() == 0) {
            keyName = TeamI18n.tr("team.key.unknown");
        }

        // Reads from pendingInvite rather than the raw arguments, so the message always gets the
        // null-safe names.
        player.sendChatToPlayer(ChatMessageComponent.createFromText(TeamI18n.trf("team.msg.invite_received", pendingInvite.inviterName, pendingInvite.teamName)));
        player.sendChatToPlayer(ChatMessageComponent.createFromText(TeamI18n.trf("team.msg.invite_hint", keyName)));
    }

    /**
     * 获取当前邀请快照。
     */
    public static synchronized PendingInvite getPendingInvite() {
        return pendingInvite;
    }

    /**
     * 清除已处理邀请。
     */
    public static synchronized void clearPendingInvite() {
        pendingInvite = null;
    }

    /**
     * 用服务端推送的队伍状态覆盖本地缓存。
     *
     * @param inTeam     是否有队伍
     * @param teamName   队伍名
     * @param leader     当前玩家是否是队长
     * @param memberNames 成员展示名列表
     */
    public static synchronized void onTeamStateSync(boolean inTeam, String teamName, boolean leader, List<String> memberNames) {
        // Replaces the whole reference rather than changing the old view, so snapshots that
        // readers already hold stay consistent.
        teamView = TeamView.of(inTeam, teamName, leader, memberNames);
    }

    /**
     * 获取当前队伍视图快照。
     *
     * @return 永不为 {@code null}；当前无队伍时返回 {@link TeamView#empty()}
     */
    public static synchronized TeamView getTeamView() {
        return teamView;
    }
}
