/*
 * Turns client team actions into custom-payload packets built by TeamSync, made of an action code
 * plus an optional text argument, and sends them through the player. queryTeamState is throttled
 * by a single static timestamp shared by every call on this client. The private send helper drops
 * the request when the sender or the packet is null.
 */
package com.github.alrevan.team.system;

import net.minecraft.EntityPlayer;
import net.minecraft.Packet250CustomPayload;

/**
 * 客户端动作发包控制器。
 */
public final class TeamClientController {

    /**
     * 客户端状态查询的节流间隔（毫秒）。
     */
    private static final long QUERY_STATE_COOLDOWN_MILLIS = 500L;

    /**
     * 上一次发送状态查询包的时间（毫秒）。
     */
    private static long lastQueryStateAt;

    private TeamClientController() {
    }

    /**
     * 发送创建队伍请求。
     */
    public static void createTeam(EntityPlayer sender, String teamName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_CREATE, teamName));
    }

    /**
     * 发送邀请请求。
     */
    public static void invitePlayer(EntityPlayer sender, String targetName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_INVITE, targetName));
    }

    /**
     * 发送离队请求。
     */
    public static void leaveTeam(EntityPlayer sender) {
        send(sender, TeamSync.createSimpleActionPacket(TeamSync.ACTION_LEAVE));
    }

    /**
     * 发送转让队长请求。
     */
    public static void transferLeader(EntityPlayer sender, String targetName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_TRANSFER, targetName));
    }

    /**
     * 发送重命名队伍请求。
     */
    public static void renameTeam(EntityPlayer sender, String newTeamName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_RENAME, newTeamName));
    }

    /**
     * 发送踢出成员请求。
     */
    public static void kickMember(EntityPlayer sender, String targetName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_KICK, targetName));
    }

    /**
     * 发送"查询队伍状态"请求，带客户端节流。
     */
    public static void queryTeamState(EntityPlayer sender) {
        // Example: if the last query went out at 1000 ms, a call at 1400 is dropped (400 < 500),
        // and a call at 1500 is sent. Because lastQueryStateAt starts at 0, the first call passes.
        long now = System.currentTimeMillis();
        if (now - lastQueryStateAt < QUERY_STATE_COOLDOWN_MILLIS) {
            return;
        }
        // The timestamp is updated before send, so a call with a null sender still starts the
        // cooldown.
        lastQueryStateAt = now;
        send(sender, TeamSync.createSimpleActionPacket(TeamSync.ACTION_QUERY_STATE));
    }

    /**
     * 发送“接受邀请”请求。
     */
    public static void acceptInvite(EntityPlayer sender, String inviterName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_INVITE_ACCEPT, inviterName));
    }

    /**
     * 发送“拒绝邀请”请求。
     */
    public static void denyInvite(EntityPlayer sender, String inviterName) {
        send(sender, TeamSync.createTextActionPacket(TeamSync.ACTION_INVITE_DENY, inviterName));
    }

    private static void send(EntityPlayer sender, Packet250CustomPayload packet) {
        if (sender == null || packet == null) {
            return;
        }
        sender.sendPacket(packet);
    }
}
