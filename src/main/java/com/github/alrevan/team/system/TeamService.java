/*
 * Runs server-side teams: it keeps teams, a player-to-team index and pending invites in static
 * maps, turns client actions into changes, and pushes state packets and translated chat replies to
 * players. Player actions, login and queries first call ensureLoaded, which mirrors the data store
 * of the given world into the maps and repairs it once for each new store. A change then marks the
 * data dirty, copies the maps back into the store, and re-sends state to everyone affected before
 * and after the change. Players are keyed by trimmed lower-case names, so display names differ
 * from keys. The public entry points are synchronized on the class, because all of them share the
 * maps.
 */
package com.github.alrevan.team.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatMessageComponent;
import net.minecraft.Packet250CustomPayload;
import net.minecraft.ServerPlayer;
import net.minecraft.World;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TeamService {
    private static final Logger LOGGER = LogManager.getLogger("TeamMod/TeamService");

    /**
     * An invite lives ten minutes from its createdAt: 10 × 60 × 1000 = 600000 ms.
     */
    private static final long INVITE_TTL_MILLIS = 10L * 60L * 1000L;
    /**
     * Teams are keyed by their random UUID string. Members and leader hold player keys, not
     * display names.
     */
    private static final Map<String, TeamData> TEAMS = new HashMap<String, TeamData>(); // teamId -> team
    /**
     * This is a derived index that must agree with TEAMS. ensureLoaded rebuilds it from team
     * members, and getTeamByPlayer drops entries whose team is gone.
     */
    private static final Map<String, String> PLAYER_TO_TEAM = new HashMap<String, String>(); // playerKey -> teamId
    /**
     * Keys come from buildInviteMapKey(target, teamId), so each target holds at most one invite
     * per team.
     */
    private static final Map<String, InviteData> INVITES = new HashMap<String, InviteData>(); // invite map key -> invite
    /**
     * The last three maps are cooldown timestamps in milliseconds, keyed by player key. They are
     * cleared whenever a store is loaded or found missing.
     */
    private static final Map<String, Long> LAST_QUERY_AT = new HashMap<String, Long>();
    private static final Map<String, Long> LAST_INVITE_AT = new HashMap<String, Long>();
    private static final Map<String, Long> LAST_STATE_PUSH_AT = new HashMap<String, Long>();
    /**
     * Counted in server ticks. It is handed to the persistence policy together with
     * lastPeriodicFlushTick.
     */
    private static final int PERIODIC_FLUSH_INTERVAL_TICKS = 600;
    private static final long QUERY_COOLDOWN_MILLIS = 200L;
    private static final long INVITE_COOLDOWN_MILLIS = 1000L;
    private static final long STATE_PUSH_COOLDOWN_MILLIS = 120L;
    private static final int MAX_PENDING_INVITES_PER_PLAYER = 3;
    /**
     * The support helpers compare player names through this normalizer, so they use the same
     * trim-and-lowercase rule as key().
     */
    private static final TeamInviteSupport.KeyNormalizer IDENTITY_NORMALIZER = new TeamInviteSupport.KeyNormalizer() {
        @Override
        public String normalize(String value) {
            return key(value);
        }
    };
    /**
     * Lets repair code pick a replacement leader with the same rule leaveTeam uses.
     */
    private static final TeamDataRepairSupport.LeaderSelector STABLE_LEADER_SELECTOR = new TeamDataRepairSupport.LeaderSelector() {
        @Override
        public String selectLeader(Set<String> members) {
            return chooseStableLeader(members);
        }
    };
    private static final TeamChatSupport.Translator TEAM_TRANSLATOR = new TeamChatSupport.Translator() {
        @Override
        public String tr(String key) {
            return TeamI18n.tr(key);
        }

        @Override
        public String trf(String key, Object arg) {
            return TeamI18n.trf(key, arg);
        }
    };

    /**
     * The store the maps currently mirror. ensureLoaded compares it by identity to decide whether
     * it must reload.
     */
    private static TeamDataStore loadedStore;
    /**
     * Set when runtime data differs from what was last flushed. flushPeriodically passes it to the
     * flush plan.
     */
    private static boolean dirty;
    /**
     * Starts at -1, meaning no periodic flush has been planned yet.
     */
    private static int lastPeriodicFlushTick = -1;

    private TeamService() {
    }

    /**
     * Entry point for one client action. It returns true only when the action was recognised and
     * changed team data. Unknown action bytes send nothing and return false.
     */
    public static synchronized boolean handlePayload(ServerPlayer player, byte action, String value) {
        if (player == null || player.worldObj == null) {
            return false;
        }

        // Loading comes before everything else, because all later lookups read the runtime maps.
        ensureLoaded(player);
        cleanupExpiredInvites();

        String actorKey = key(player.getEntityName());
        // Only state queries and invites are limited; isRateLimited returns false for every other
        // action.
        if (isRateLimited(actorKey, action, System.currentTimeMillis())) {
            // state queries are dropped silently
            if (action == TeamSync.ACTION_QUERY_STATE) return false;
            sendKey(player, "team.msg.operation_too_fast");
            return false;
        }

        // Targets are gathered before the action runs. A player who leaves or is kicked still
        // appears here as a member of the old team, so the remaining members are told about the
        // change.
        Set<String> syncTargetKeys = collectSyncTargetKeys(actorKey);
        boolean changed = false;
        boolean handled = true;

        if (action == TeamSync.ACTION_CREATE) {
            changed = createTeam(player, value);
        } else if (action == TeamSync.ACTION_INVITE) {
            changed = invitePlayer(player, value);
        } else if (action == TeamSync.ACTION_LEAVE) {
            changed = leaveTeam(player);
        } else if (action == TeamSync.ACTION_TRANSFER) {
            changed = transferLeader(player, value);
        } else if (action == TeamSync.ACTION_RENAME) {
            changed = renameTeam(player, value);
        } else if (action == TeamSync.ACTION_KICK) {
            changed = kickMember(player, value);
        } else if (action == TeamSync.ACTION_INVITE_ACCEPT) {
            changed = acceptInvite(player, value);
        } else if (action == TeamSync.ACTION_INVITE_DENY) {
            changed = denyInvite(player, value);
        } else if (action == TeamSync.ACTION_QUERY_STATE) {
            sendTeamState(player, true);
        } else {
            handled = false;
        }

        if (changed) {
            markDirty();
            // Saving here copies data into the store but does not flush to disk; the periodic or
            // shutdown flush writes it out later.
            saveToStore(player.worldObj, false);
            // Targets are gathered again after the change to pick up new members, such as a player
            // who just accepted an invite.
            syncTargetKeys.addAll(collectSyncTargetKeys(actorKey));
            // a kicked player is no longer in the team, so sync them explicitly
            if (action == TeamSync.ACTION_KICK && value != null && value.trim().length() > 0) {
                syncTargetKeys.add(key(value));
            }
            // The actor's own update bypasses the push cooldown; other targets may be skipped if
            // they got a push within the last 120 ms.
            broadcastTeamStateForKeys(player.worldObj, syncTargetKeys, actorKey);
        }

        // A refused or read-only action still re-syncs the caller, so a client that guessed wrong
        // about its state is corrected.
        if (handled && !changed) {
            sendTeamState(player, true);
        }

        return handled && changed;
    }

    /**
     * Fails if the creator already has a team, or if the name is empty or taken after trimming and
     * truncation to 20 characters.
     */
    private static boolean createTeam(ServerPlayer creator, String teamName) {
        String creatorKey = key(creator.getEntityName());
        if (PLAYER_TO_TEAM.containsKey(creatorKey)) {
            sendKey(creator, "team.msg.already_in_team");
            return false;
        }

        String name = normalizeTeamName(teamName);
        if (name.isEmpty()) {
            sendKey(creator, "team.msg.team_name_empty");
            return false;
        }
        // createTeam passes null as the team id here, while renameTeam passes its own id.
        if (TeamAdminSupport.isTeamNameTaken(TEAMS, name, null)) {
            sendKey(creator, "team.msg.team_name_taken", name);
            return false;
        }

        TeamData team = new TeamData();
        team.id = UUID.randomUUID().toString();
        team.name = name;
        team.leader = creatorKey;
        team.members.add(creatorKey);

        TEAMS.put(team.id, team);
        PLAYER_TO_TEAM.put(creatorKey, team.id);
        // A player who now leads a team can no longer join another, so their pending invites are
        // dropped.
        removeInvitesForTarget(creatorKey);

        sendKey(creator, "team.msg.created", team.name);
        return true;
    }

    /**
     * The target must be another player who is either online in the inviter's world or known from
     * the save. The target must have no team, no live invite from this team, and fewer than 3 live
     * invites in total.
     */
    private static boolean invitePlayer(ServerPlayer inviter, String targetName) {
        String inviterKey = key(inviter.getEntityName());
        TeamData team = getTeamByPlayer(inviterKey);
        if (team == null) {
            sendKey(inviter, "team.msg.not_in_team");
            return false;
        }

        String cleanTargetName = normalizePlayerName(targetName);
        if (cleanTargetName.isEmpty()) {
            sendKey(inviter, "team.msg.player_name_empty");
            return false;
        }
        // This compares the raw display name, ignoring case, so " Steve" typed by Steve is caught
        // after trimming.
        if (inviter.getEntityName().equalsIgnoreCase(cleanTargetName)) {
            sendKey(inviter, "team.msg.cannot_invite_self");
            return false;
        }

        ServerPlayer target = findOnlinePlayerInWorld(inviter, cleanTargetName);
        // Online players are looked up first. For offline players the name is resolved from the
        // save, and an empty result means the player is unknown.
        String targetDisplayName = target != null ? target.getEntityName() : resolveKnownPlayerNameFromSave(inviter.worldObj, cleanTargetName);
        if (targetDisplayName.length() == 0) {
            sendKey(inviter, "team.msg.player_not_in_save", cleanTargetName);
            return false;
        }

        String targetKey = key(targetDisplayName);
        if (PLAYER_TO_TEAM.containsKey(targetKey)) {
            sendKey(inviter, "team.msg.target_already_in_team");
            return false;
        }
        if (hasValidInviteFromTeam(targetKey, team.id)) {
            sendKey(inviter, "team.msg.target_already_invited_by_team");
            return false;
        }
        if (countValidInvitesForTarget(targetKey) >= MAX_PENDING_INVITES_PER_PLAYER) {
            sendKey(inviter, "team.msg.target_invite_queue_full");
            return false;
        }

        InviteData invite = new InviteData();
        invite.target = targetKey;
        invite.teamId = team.id;
        invite.inviter = inviterKey;
        invite.createdAt = System.currentTimeMillis();
        // put overwrites an expired invite from the same team under the same key. A live duplicate
        // was already refused above.
        INVITES.put(buildInviteMapKey(targetKey, team.id), invite);

        sendKey(inviter, "team.msg.invite_sent", targetDisplayName);
        if (target != null) {
            // Offline targets get no packet now; onPlayerLoggedIn can notify them later through
            // the login plan.
            sendInviteNotify(target, inviter.getEntityName(), team.name);
        }
        return true;
    }

    /**
     * Removes the caller from their team. The team is deleted when it becomes empty, and a new
     * leader is chosen when the leader leaves.
     */
    private static boolean leaveTeam(ServerPlayer player) {
        String playerKey = key(player.getEntityName());
        TeamData team = getTeamByPlayer(playerKey);
        if (team == null) {
            sendKey(player, "team.msg.not_in_team");
            return false;
        }

        team.members.remove(playerKey);
        PLAYER_TO_TEAM.remove(playerKey);
        removeInvitesForTarget(playerKey);

        if (team.members.isEmpty()) {
            // Invites that still name this team stay in INVITES. acceptInvite removes such an
            // invite when it finds the team missing.
            TEAMS.remove(team.id);
            sendKey(player, "team.msg.left_disbanded");
            return true;
        }

        if (playerKey.equals(team.leader)) {
            // The successor is the member key that sorts first ignoring case. Example: leader
            // "steve" leaves {"steve","bob","alex"}, and "alex" becomes leader.
            team.leader = chooseStableLeader(team.members);
            ServerPlayer newLeader = findOnlinePlayerInWorld(player, team.leader);
            String leaderName = newLeader != null ? newLeader.getEntityName() : team.leader;
            sendKey(player, "team.msg.new_leader", leaderName);
            if (newLeader != null) {
                sendKey(newLeader, "team.msg.you_are_leader");
            }
        } else {
            sendKey(player, "team.msg.left_team");
        }
        return true;
    }

    /**
     * Only the leader may kick, and never the leader's own key, so a leader cannot kick themself.
     */
    private static boolean kickMember(ServerPlayer operator, String targetName) {
        String operatorKey = key(operator.getEntityName());
        TeamData team = getTeamByPlayer(operatorKey);
        if (team == null) {
            sendKey(operator, "team.msg.not_in_team");
            return false;
        }
        if (!operatorKey.equals(team.leader)) {
            sendKey(operator, "team.msg.only_leader_kick");
            return false;
        }

        String targetInput = normalizePlayerName(targetName);
        if (targetInput.isEmpty()) {
            sendKey(operator, "team.msg.player_name_empty");
            return false;
        }

        // The typed name is resolved against the team's member keys by the helper. A null or empty
        // result means the target is not a member.
        String targetKey = TeamAdminSupport.findTeamMemberKey(team, targetInput);
        if (targetKey == null || targetKey.length() == 0) {
            sendKey(operator, "team.msg.target_not_member", targetInput);
            return false;
        }
        if (targetKey.equals(team.leader)) {
            sendKey(operator, "team.msg.cannot_kick_leader");
            return false;
        }

        team.members.remove(targetKey);
        PLAYER_TO_TEAM.remove(targetKey);
        removeInvitesForTarget(targetKey);

        String targetDisplayName = resolveDisplayName(operator.worldObj, targetKey);
        sendKey(operator, "team.msg.member_kicked", targetDisplayName);
        ServerPlayer targetOnline = findOnlinePlayerInWorld(operator, targetKey);
        if (targetOnline != null) {
            sendKey(targetOnline, "team.msg.you_were_kicked", team.name);
            // The kicked player is pushed an empty state right away. handlePayload also adds their
            // key to the broadcast targets.
            sendTeamState(targetOnline, true);
        }
        return true;
    }

    /**
     * Hands leadership to another member. The new leader's key is the typed name normalized by
     * key(), and it must already be in members.
     */
    private static boolean transferLeader(ServerPlayer leader, String targetName) {
        String leaderKey = key(leader.getEntityName());
        TeamData team = getTeamByPlayer(leaderKey);
        if (team == null) {
            sendKey(leader, "team.msg.not_in_team");
            return false;
        }
        if (!leaderKey.equals(team.leader)) {
            sendKey(leader, "team.msg.only_leader_transfer");
            return false;
        }

        String target = normalizePlayerName(targetName);
        if (target.isEmpty()) {
            sendKey(leader, "team.msg.new_leader_empty");
            return false;
        }

        String targetKey = key(target);
        if (!team.members.contains(targetKey)) {
            sendKey(leader, "team.msg.new_leader_must_member");
            return false;
        }

        team.leader = targetKey;
        ServerPlayer newLeaderPlayer = findOnlinePlayerInWorld(leader, target);
        // If the new leader is offline, the message shows the typed name, trimmed and truncated to
        // 32 characters, instead of their stored display name.
        String leaderName = newLeaderPlayer != null ? newLeaderPlayer.getEntityName() : target;
        sendKey(leader, "team.msg.leader_transferred", leaderName);
        if (newLeaderPlayer != null) {
            sendKey(newLeaderPlayer, "team.msg.you_are_leader");
        }
        return true;
    }

    /**
     * Leader-only rename, using the same 20-character trim and name-collision check as createTeam.
     */
    private static boolean renameTeam(ServerPlayer leader, String newName) {
        String leaderKey = key(leader.getEntityName());
        TeamData team = getTeamByPlayer(leaderKey);
        if (team == null) {
            sendKey(leader, "team.msg.not_in_team");
            return false;
        }
        if (!leaderKey.equals(team.leader)) {
            sendKey(leader, "team.msg.only_leader_rename");
            return false;
        }

        String name = normalizeTeamName(newName);
        if (name.isEmpty()) {
            sendKey(leader, "team.msg.team_name_empty");
            return false;
        }
        // Unlike createTeam, this passes the team's own id to the name check.
        if (TeamAdminSupport.isTeamNameTaken(TEAMS, name, team.id)) {
            sendKey(leader, "team.msg.team_name_taken", name);
            return false;
        }

        team.name = name;
        sendKey(leader, "team.msg.renamed", team.name);
        return true;
    }

    /**
     * Joins the team of the newest live invite. The invite must come from the given inviter if one
     * was named, otherwise from anyone.
     */
    private static boolean acceptInvite(ServerPlayer target, String inviterInput) {
        String targetKey = key(target.getEntityName());
        // A player who is already in a team cannot accept. Their leftover invites are cleared,
        // because they can never be used.
        if (PLAYER_TO_TEAM.containsKey(targetKey)) {
            sendKey(target, "team.msg.already_in_team");
            removeInvitesForTarget(targetKey);
            return false;
        }

        // A blank or null inviter becomes "", which the lookup treats as no filter. The empty
        // string also chooses which error key is sent below.
        String expectedInviter = inviterInput == null || inviterInput.trim().length() <= 0 ? "" : key(inviterInput);
        InviteData invite = findLatestValidInviteForTarget(targetKey, expectedInviter);
        if (invite == null) {
            sendKey(target, expectedInviter.length() > 0 ? "team.msg.no_invite_from_player" : "team.msg.no_pending_invite");
            return false;
        }

        TeamData team = TEAMS.get(invite.teamId);
        // The team was deleted after the invite was sent. The stale invite is removed and reported
        // as expired.
        if (team == null) {
            removeInviteByKey(buildInviteMapKey(invite.target, invite.teamId));
            sendKey(target, "team.msg.invite_expired");
            return false;
        }

        team.members.add(targetKey);
        PLAYER_TO_TEAM.put(targetKey, team.id);
        // All other invites to this player are dropped once they join a team.
        removeInvitesForTarget(targetKey);

        sendKey(target, "team.msg.joined_team", team.name);
        ServerPlayer inviter = findOnlinePlayerInWorld(target, invite.inviter);
        if (inviter != null) {
            sendKey(inviter, "team.msg.target_joined_team", target.getEntityName());
        }

        return true;
    }

    /**
     * Removes the matching invite and tells the inviter if they are online. It needs no team
     * checks, because the caller does not join anything.
     */
    private static boolean denyInvite(ServerPlayer target, String inviterInput) {
        String targetKey = key(target.getEntityName());
        String expectedInviter = inviterInput == null || inviterInput.trim().length() <= 0 ? "" : key(inviterInput);
        InviteData invite = findLatestValidInviteForTarget(targetKey, expectedInviter);
        if (invite == null) {
            sendKey(target, expectedInviter.length() > 0 ? "team.msg.no_invite_from_player" : "team.msg.no_pending_invite");
            return false;
        }

        removeInviteByKey(buildInviteMapKey(invite.target, invite.teamId));
        sendKey(target, "team.msg.invite_denied");

        ServerPlayer inviter = findOnlinePlayerInWorld(target, invite.inviter);
        if (inviter != null) {
            sendKey(inviter, "team.msg.target_denied_invite", target.getEntityName());
        }
        return true;
    }

    /**
     * Returns null when the player has no team. A dangling index entry, whose team id no longer
     * exists, is removed as a side effect.
     */
    private static TeamData getTeamByPlayer(String playerKey) {
        String teamId = PLAYER_TO_TEAM.get(playerKey);
        if (teamId == null) {
            return null;
        }

        TeamData team = TEAMS.get(teamId);
        if (team == null) {
            PLAYER_TO_TEAM.remove(playerKey);
        }
        return team;
    }

    /**
     * Searches only the world of the source player, using the same key rule as the rest of the
     * service.
     */
    private static ServerPlayer findOnlinePlayerInWorld(ServerPlayer source, String targetName) {
        if (source == null) {
            return null;
        }
        return TeamPlayerLookupSupport.findOnlinePlayer(source.worldObj, targetName, IDENTITY_NORMALIZER);
    }

    private static String resolveDisplayName(World world, String nameOrKey) {
        return TeamPlayerNameSupport.resolveDisplayName(world, nameOrKey, IDENTITY_NORMALIZER, LOGGER);
    }

    private static ServerPlayer findOnlinePlayerInWorldByWorld(World world, String targetName) {
        return TeamPlayerLookupSupport.findOnlinePlayer(world, targetName, IDENTITY_NORMALIZER);
    }

    private static void sendTeamState(ServerPlayer player) {
        sendTeamState(player, false);
    }

    /**
     * Sends the player's current team view. Without force, the push is skipped if the player got
     * one within the last 120 ms.
     */
    private static void sendTeamState(ServerPlayer player, boolean force) {
        if (player == null || player.worldObj == null) {
            return;
        }

        String playerKey = key(player.getEntityName());
        if (shouldSkipStatePush(playerKey, force)) {
            return;
        }

        // The team is read once, outside the supplier, so the packet reflects the state at call
        // time.
        final TeamData team = getTeamByPlayer(playerKey);
        boolean sent = TeamDispatchSupport.dispatchSafely(
                new TeamDispatchSupport.PayloadSupplier<Packet250CustomPayload>() {
                    @Override
                    public Packet250CustomPayload supply() throws Exception {
                        if (team == null) {
                            // A player without a team gets a "not in team" packet with an empty
                            // name and no members.
                            return TeamSync.createStateSyncPacket(false, "", false, Collections.<String>emptyList());
                        }

                        List<String> members = new ArrayList<String>();
                        for (String member : team.members) {
                            // Null or empty member keys are skipped, so a corrupt entry cannot
                            // appear as a blank name.
                            if (member == null || member.length() == 0) continue;
                            members.add(resolveDisplayName(player.worldObj, member));
                        }
                        // Display names are sorted case-insensitively, so every member's client
                        // gets the same order whatever the HashSet order is.
                        Collections.sort(members, String.CASE_INSENSITIVE_ORDER);

                        return TeamSync.createStateSyncPacket(
                                true,
                                team.name,
                                playerKey.equals(team.leader),
                                members
                        );
                    }
                },
                new TeamDispatchSupport.PayloadConsumer<Packet250CustomPayload>() {
                    @Override
                    public void accept(Packet250CustomPayload packet) {
                        player.sendPacket(packet);
                    }
                },
                LOGGER,
                "Failed to send team state to {}",
                player.getEntityName()
        );

        // The cooldown clock only advances when dispatch reports success, so a failed send does
        // not suppress the next attempt.
        if (sent) {
            LAST_STATE_PUSH_AT.put(playerKey, System.currentTimeMillis());
        }
    }

    private static Set<String> collectSyncTargetKeys(String playerKey) {
        TeamData team = getTeamByPlayer(playerKey);
        return TeamStateTargetSupport.collectTargetKeys(playerKey, team == null ? null : team.members);
    }

    /**
     * Sends state to each online ServerPlayer in the world whose name matches one of the keys.
     * Only forcePlayerKey bypasses the push cooldown.
     */
    private static void broadcastTeamStateForKeys(World world, Set<String> playerKeys, String forcePlayerKey) {
        if (world == null || playerKeys == null || playerKeys.isEmpty()) return;

        String forceKey = key(forcePlayerKey);
        for (Object object : world.playerEntities) {
            if (!(object instanceof ServerPlayer)) continue;
            ServerPlayer online = (ServerPlayer) object;
            String onlineName = online.getEntityName();
            if (TeamStateTargetSupport.shouldSyncToPlayer(playerKeys, onlineName, IDENTITY_NORMALIZER)) {
                String onlineKey = key(onlineName);
                sendTeamState(online, onlineKey.equals(forceKey));
            }
        }
    }

    /**
     * Refreshes the given player and every member of their current team.
     */
    private static void broadcastTeamStateForPlayerAndTeam(World world, String playerKey) {
        broadcastTeamStateForKeys(world, collectSyncTargetKeys(playerKey), playerKey);
    }

    private static String resolveKnownPlayerNameFromSave(World world, String name) {
        return TeamPlayerNameSupport.resolveKnownPlayerNameFromSave(world, name, IDENTITY_NORMALIZER, LOGGER);
    }

    private static void sendInviteNotify(final ServerPlayer target, final String inviterName, final String teamName) {
        TeamDispatchSupport.dispatchSafely(
                new TeamDispatchSupport.PayloadSupplier<Packet250CustomPayload>() {
                    @Override
                    public Packet250CustomPayload supply() throws Exception {
                        return TeamSync.createInviteNotifyPacket(inviterName, teamName);
                    }
                },
                new TeamDispatchSupport.PayloadConsumer<Packet250CustomPayload>() {
                    @Override
                    public void accept(Packet250CustomPayload packet) {
                        target.sendPacket(packet);
                    }
                },
                LOGGER,
                "Failed to send team invite notify to {}",
                target == null ? "<null>" : target.getEntityName()
        );
    }

    private static void send(ServerPlayer player, String text) {
        TeamChatSupport.send(chatSink(player), text);
    }

    private static void sendKey(ServerPlayer player, String key) {
        TeamChatSupport.sendKey(chatSink(player), TEAM_TRANSLATOR, key);
    }

    private static void sendKey(ServerPlayer player, String key, Object arg) {
        TeamChatSupport.sendKey(chatSink(player), TEAM_TRANSLATOR, key, arg);
    }

    /**
     * A null player gives a null sink. How the sink is then used is left to TeamChatSupport.
     */
    private static TeamChatSupport.ChatSink chatSink(final ServerPlayer player) {
        if (player == null) {
            return null;
        }
        return new TeamChatSupport.ChatSink() {
            @Override
            public void send(String message) {
                player.sendChatToPlayer(ChatMessageComponent.createFromText(message));
            }
        };
    }

    /**
     * Checks the per-actor cooldown: 200 ms between state queries and 1000 ms between invites.
     * Other actions and empty keys are never limited.
     */
    private static boolean isRateLimited(String actorKey, byte action, long now) {
        if (actorKey == null || actorKey.length() == 0) return false;

        if (action == TeamSync.ACTION_QUERY_STATE) {
            return TeamCooldownSupport.checkAndUpdateCooldown(LAST_QUERY_AT, actorKey, now, QUERY_COOLDOWN_MILLIS);
        }
        if (action == TeamSync.ACTION_INVITE) {
            return TeamCooldownSupport.checkAndUpdateCooldown(LAST_INVITE_AT, actorKey, now, INVITE_COOLDOWN_MILLIS);
        }
        return false;
    }

    /**
     * A forced push or an empty key never counts as throttled. Otherwise the push is skipped while
     * the last successful push is under 120 ms old.
     */
    private static boolean shouldSkipStatePush(String playerKey, boolean force) {
        if (force || playerKey == null || playerKey.length() == 0) return false;
        long now = System.currentTimeMillis();
        return TeamCooldownSupport.isWithinCooldown(LAST_STATE_PUSH_AT, playerKey, now, STATE_PUSH_COOLDOWN_MILLIS);
    }

    private static void markDirty() {
        dirty = TeamPersistencePolicySupport.nextDirtyAfterMarkDirty();
    }

    /**
     * This is the identity rule for all map keys: null becomes "", and the name is trimmed and
     * lowercased with Locale.ROOT, so " Steve " gives "steve".
     */
    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and keeps at most 20 characters. A 25-character name keeps its first 20, and null or
     * blank input gives "", which callers reject.
     */
    private static String normalizeTeamName(String raw) {
        if (raw == null) return "";
        String value = raw.trim();
        if (value.length() > 20) {
            value = value.substring(0, 20);
        }
        return value;
    }

    /**
     * Same as normalizeTeamName but with a 32-character limit.
     */
    private static String normalizePlayerName(String raw) {
        if (raw == null) return "";
        String value = raw.trim();
        if (value.length() > 32) {
            value = value.substring(0, 32);
        }
        return value;
    }

    private static void ensureLoaded(ServerPlayer player) {
        ensureLoaded(player == null ? null : player.worldObj);
    }

    /**
     * Copies teams and invites into the world's store and marks the store changed. It writes to
     * disk only when flushToDisk is set and the helper flushes. The dirty flag is then recomputed
     * from whether a store was found and whether the flush happened.
     */
    private static void saveToStore(World world, boolean flushToDisk) {
        World storageWorld = TeamStoreSupport.resolveStorageWorld(world);
        TeamDataStore store = TeamStoreSupport.resolveStore(storageWorld);
        if (store == null) {
            dirty = TeamPersistencePolicySupport.nextDirtyAfterSaveAttempt(dirty, false, false);
            return;
        }
        // Saving also adopts this store as the loaded one, so a later ensureLoaded on the same
        // world will not reload over the data just saved.
        loadedStore = store;

        TeamStoreSupport.copyRuntimeToStore(store, TEAMS, INVITES);

        store.markDirty();
        boolean baseFlushed = TeamStoreSupport.flushIfRequested(storageWorld, flushToDisk);
        dirty = TeamPersistencePolicySupport.nextDirtyAfterSaveAttempt(dirty, true, baseFlushed);
    }

    /**
     * Writes data to disk through the first world, the same world getStorageWorld uses for admin
     * calls.
     */
    public static synchronized void flushOnServerStop(MinecraftServer server) {
        if (server == null || server.worldServers == null || server.worldServers.length == 0) return;

        WorldServer world = server.worldServers[0];
        if (world == null) return;

        saveToStore(world, true);
    }

    /**
     * Called repeatedly with the server tick. The policy decides whether enough ticks have passed
     * and data is dirty, and returns the tick to remember as the last flush.
     */
    public static synchronized void flushPeriodically(MinecraftServer server) {
        if (server == null || server.worldServers == null || server.worldServers.length == 0) return;

        TeamPersistencePolicySupport.PeriodicFlushPlan plan = TeamPersistencePolicySupport.planPeriodicFlush(
                server.getTickCounter(),
                lastPeriodicFlushTick,
                PERIODIC_FLUSH_INTERVAL_TICKS,
                dirty
        );
        if (plan.nextPeriodicTick != lastPeriodicFlushTick) {
            lastPeriodicFlushTick = plan.nextPeriodicTick;
        }
        if (!plan.shouldFlush) return;

        WorldServer world = server.worldServers[0];
        if (world == null) return;
        saveToStore(world, true);
    }

    /**
     * Sends the joining player their state at once. A login plan then either clears their invites
     * because they already have a team, drops one stale invite, or re-sends the invite notice
     * missed while they were offline.
     */
    public static synchronized void onPlayerLoggedIn(ServerPlayer player) {
        if (player == null || player.worldObj == null) return;

        ensureLoaded(player);
        cleanupExpiredInvites();
        sendTeamState(player, true);

        String playerKey = key(player.getEntityName());
        TeamLoginInviteSupport.LoginInvitePlan loginPlan = TeamLoginInviteSupport.planForLogin(
                playerKey,
                PLAYER_TO_TEAM,
                INVITES,
                TEAMS,
                System.currentTimeMillis(),
                INVITE_TTL_MILLIS,
                IDENTITY_NORMALIZER
        );
        if (loginPlan.action == TeamLoginInviteSupport.Action.REMOVE_ALL_FOR_MEMBER) {
            removeInvitesForTarget(playerKey);
            // Removing invites changes stored data, so it is saved right away rather than left for
            // cleanup.
            markDirty();
            saveToStore(player.worldObj, false);
            return;
        }
        if (loginPlan.action == TeamLoginInviteSupport.Action.REMOVE_STALE_INVITE) {
            removeInviteByKey(loginPlan.inviteMapKey);
            markDirty();
            saveToStore(player.worldObj, false);
            return;
        }
        if (loginPlan.action != TeamLoginInviteSupport.Action.NOTIFY_INVITE) {
            return;
        }

        ServerPlayer inviter = findOnlinePlayerInWorld(player, loginPlan.inviterKey);
        String inviterName = inviter != null
                ? inviter.getEntityName()
                : resolveKnownPlayerNameFromSave(player.worldObj, loginPlan.inviterKey);
        // If the inviter is neither online nor in the save, their raw key is shown instead of an
        // empty name.
        if (inviterName.length() == 0) {
            inviterName = loginPlan.inviterKey;
        }
        sendInviteNotify(player, inviterName, loginPlan.teamName);
    }

    /**
     * Returns the normalized identity key, or "" for null.
     */
    public static synchronized String getIdentityKey(ServerPlayer player) {
        if (player == null) {
            return "";
        }
        return key(player.getEntityName());
    }

    /**
     * Returns the key of the player's team leader. A player with no team, no world or no leader
     * set gets their own key, so callers always get some owner key.
     */
    public static synchronized String getLeaderIdentityKey(ServerPlayer player) {
        if (player == null) {
            return "";
        }
        String playerKey = key(player.getEntityName());
        if (player.worldObj == null) {
            return playerKey;
        }

        ensureLoaded(player);
        TeamData team = getTeamByPlayer(playerKey);
        if (team == null || team.leader == null || team.leader.length() == 0) {
            return playerKey;
        }
        return key(team.leader);
    }

    public static synchronized boolean isInTeam(ServerPlayer player) {
        if (player == null || player.worldObj == null) return false;
        ensureLoaded(player);
        return getTeamByPlayer(key(player.getEntityName())) != null;
    }

    /**
     * Only the first player's world is used to load data. Both players must resolve to teams with
     * the same non-null id.
     */
    public static synchronized boolean isSameTeam(ServerPlayer first, ServerPlayer second) {
        if (first == null || second == null || first.worldObj == null || second.worldObj == null) {
            return false;
        }

        ensureLoaded(first);
        TeamData firstTeam = getTeamByPlayer(key(first.getEntityName()));
        TeamData secondTeam = getTeamByPlayer(key(second.getEntityName()));
        if (firstTeam == null || secondTeam == null) {
            return false;
        }
        return firstTeam.id != null && firstTeam.id.equals(secondTeam.id);
    }

    /**
     * Expired invites are removed on every action and login. A removal only marks the data dirty;
     * the next save or periodic flush persists it.
     */
    private static void cleanupExpiredInvites() {
        boolean changed = TeamInviteSupport.cleanupExpiredInvites(INVITES, System.currentTimeMillis(), INVITE_TTL_MILLIS, IDENTITY_NORMALIZER);
        if (changed) {
            markDirty();
        }
    }

    private static boolean isInviteExpired(InviteData invite) {
        return TeamInviteSupport.isInviteExpired(invite, System.currentTimeMillis(), INVITE_TTL_MILLIS);
    }

    /**
     * Package-visible so other classes in the package can build the same composite key. The key is
     * built by TeamInviteSupport with the shared normalizer.
     */
    static String buildInviteMapKey(String targetKey, String teamId) {
        return TeamInviteSupport.buildInviteMapKey(targetKey, teamId, IDENTITY_NORMALIZER);
    }

    private static String extractTargetKey(String inviteKey) {
        return TeamInviteSupport.extractTargetKey(inviteKey, IDENTITY_NORMALIZER);
    }

    private static int countValidInvitesForTarget(String targetKey) {
        return TeamInviteSupport.countValidInvitesForTarget(
                INVITES,
                targetKey,
                System.currentTimeMillis(),
                INVITE_TTL_MILLIS,
                IDENTITY_NORMALIZER
        );
    }

    private static boolean hasValidInviteFromTeam(String targetKey, String teamId) {
        return TeamInviteSupport.hasValidInviteFromTeam(
                INVITES,
                targetKey,
                teamId,
                System.currentTimeMillis(),
                INVITE_TTL_MILLIS,
                IDENTITY_NORMALIZER
        );
    }

    private static void removeInviteByKey(String inviteKey) {
        TeamInviteSupport.removeInviteByKey(INVITES, inviteKey);
    }

    private static void removeInvitesForTarget(String targetKey) {
        TeamInviteSupport.removeInvitesForTarget(INVITES, targetKey, IDENTITY_NORMALIZER);
    }

    private static InviteData findLatestValidInviteForTarget(String targetKey, String inviterKeyFilter) {
        return TeamInviteSupport.findLatestValidInviteForTarget(
                INVITES,
                targetKey,
                inviterKeyFilter,
                System.currentTimeMillis(),
                INVITE_TTL_MILLIS,
                IDENTITY_NORMALIZER
        );
    }

    /**
     * Gives the loaded invites usable timestamps relative to now before expiry checks run. What
     * counts as a bad timestamp is decided by the helper.
     */
    private static void normalizeInviteTimestamps() {
        TeamDataRepairSupport.normalizeInviteTimestamps(INVITES, System.currentTimeMillis());
    }

    /**
     * Rebuilds PLAYER_TO_TEAM from scratch out of each team's member set.
     */
    private static void rebuildPlayerTeamIndex() {
        TeamDataRepairSupport.rebuildPlayerTeamIndex(TEAMS, PLAYER_TO_TEAM);
    }

    /**
     * These admin readers load the store of the server's first world, then build results from the
     * current teams. Member keys are turned into display names through resolveDisplayName.
     */
    public static synchronized List<AdminTeamView> getAdminTeamViews(MinecraftServer server) {
        World world = getStorageWorld(server);
        ensureLoaded(world);
        return TeamAdminSupport.buildAdminTeamViews(
                TEAMS,
                world,
                new TeamAdminSupport.NameResolver() {
                    @Override
                    public String resolve(World resolverWorld, String playerKey) {
                        return resolveDisplayName(resolverWorld, playerKey);
                    }
                }
        );
    }

    public static synchronized List<String> getAdminTeamNames(MinecraftServer server) {
        World world = getStorageWorld(server);
        ensureLoaded(world);
        return TeamAdminSupport.buildAdminTeamNames(TEAMS);
    }

    public static synchronized List<String> getTeamMemberDisplayNames(MinecraftServer server, String teamName) {
        World world = getStorageWorld(server);
        ensureLoaded(world);
        return TeamAdminSupport.buildTeamMemberDisplayNames(
                TEAMS,
                teamName,
                world,
                new TeamAdminSupport.NameResolver() {
                    @Override
                    public String resolve(World resolverWorld, String playerKey) {
                        return resolveDisplayName(resolverWorld, playerKey);
                    }
                }
        );
    }

    /**
     * Both public variants share one implementation and the same class lock.
     */
    public static synchronized AdminActionResult adminChangeLeader(MinecraftServer server, String teamNameInput, String newLeaderInput) {
        return adminChangeLeaderInternal(server, teamNameInput, newLeaderInput);
    }

    public static synchronized AdminActionResult adminChangeLeaderSafe(MinecraftServer server, String teamNameInput, String newLeaderInput) {
        return adminChangeLeaderInternal(server, teamNameInput, newLeaderInput);
    }

    private static AdminActionResult adminChangeLeaderInternal(MinecraftServer server, String teamNameInput, String newLeaderInput) {
        World world = getStorageWorld(server);
        ensureLoaded(world);

        // The helper resolves the team and the new leader from the typed input. It reports FAIL or
        // NOOP with a message key and arguments, or a ready plan with both keys.
        TeamAdminSupport.LeaderChangePlan plan = TeamAdminSupport.prepareLeaderChange(TEAMS, teamNameInput, newLeaderInput);
        if (plan.state == TeamAdminSupport.LeaderChangePlan.State.FAIL) {
            return AdminActionResult.fail(TeamI18n.trf(plan.messageKey, plan.messageArgs));
        }
        if (plan.state == TeamAdminSupport.LeaderChangePlan.State.NOOP) {
            return AdminActionResult.ok(TeamI18n.trf(plan.messageKey, plan.messageArgs));
        }

        TeamData team = plan.team;
        String oldLeaderKey = plan.oldLeaderKey;
        String newLeaderKey = plan.newLeaderKey;
        // Only the leader field changes. Membership and the player index stay as they are, so no
        // reindexing is needed.
        team.leader = newLeaderKey;

        markDirty();
        // Saved before any notifications, so the stored data matches what players are told.
        saveToStore(world, false);

        String newLeaderDisplayName = resolveDisplayName(world, newLeaderKey);
        // Callbacks look players up in the storage world only. Offline old or new leaders get no
        // chat message.
        TeamLeaderChangeEffectSupport.applyEffects(
                oldLeaderKey,
                newLeaderKey,
                newLeaderDisplayName,
                new TeamLeaderChangeEffectSupport.LeaderChangeCallbacks() {
                    @Override
                    public void notifyNewLeader(String newLeaderIdentityKey) {
                        ServerPlayer newLeader = findOnlinePlayerInWorldByWorld(world, newLeaderIdentityKey);
                        if (newLeader != null) {
                            sendKey(newLeader, "team.msg.you_are_leader");
                        }
                    }

                    @Override
                    public void notifyOldLeader(String oldLeaderIdentityKey, String newLeaderName) {
                        ServerPlayer oldLeader = findOnlinePlayerInWorldByWorld(world, oldLeaderIdentityKey);
                        if (oldLeader != null) {
                            sendKey(oldLeader, "team.msg.leader_transferred", newLeaderName);
                        }
                    }

                    @Override
                    public void broadcastTeamState(String playerKey) {
                        broadcastTeamStateForPlayerAndTeam(world, playerKey);
                    }
                }
        );

        return AdminActionResult.ok(
                TeamI18n.trf("team.admin.change_leader.success", team.name, newLeaderDisplayName)
        );
    }

    /**
     * Returns null when the server has no worlds. ensureLoaded then finds no store and clears all
     * runtime data.
     */
    private static World getStorageWorld(MinecraftServer server) {
        if (server == null || server.worldServers == null || server.worldServers.length == 0) return null;
        return server.worldServers[0];
    }

    /**
     * With no store, all runtime maps and cooldowns are wiped, so no data from another save
     * survives. The same store again costs nothing. A new store is copied in, repaired, and
     * indexed in that order, so the index reflects repaired teams.
     */
    private static void ensureLoaded(World world) {
        TeamDataStore store = TeamStoreSupport.resolveStore(world);
        if (store == null) {
            loadedStore = null;
            TeamStoreSupport.clearRuntimeState(TEAMS, PLAYER_TO_TEAM, INVITES, LAST_QUERY_AT, LAST_INVITE_AT, LAST_STATE_PUSH_AT);
            dirty = false;
            return;
        }

        if (loadedStore == store) {
            return;
        }

        loadedStore = store;
        TeamStoreSupport.clearRuntimeState(TEAMS, PLAYER_TO_TEAM, INVITES, LAST_QUERY_AT, LAST_INVITE_AT, LAST_STATE_PUSH_AT);
        TeamStoreSupport.copyStoreToRuntime(store, TEAMS, INVITES);
        normalizeInviteTimestamps();
        boolean repaired = selfHealDataState();
        rebuildPlayerTeamIndex();
        // Repairs are flushed to disk at once so the corrected data survives a crash. A clean load
        // resets dirty, because the maps now equal the store.
        if (repaired) {
            LOGGER.warn("Team data inconsistencies were detected and auto-repaired.");
            markDirty();
            saveToStore(world, true);
        } else {
            dirty = false;
        }
    }

    /**
     * Runs the shared repair pass over teams, invites and the index. Repairs that need a new
     * leader use the stable leader rule. Returns whether anything was changed.
     */
    private static boolean selfHealDataState() {
        return TeamDataRepairSupport.selfHealDataState(
                TEAMS,
                INVITES,
                PLAYER_TO_TEAM,
                IDENTITY_NORMALIZER,
                STABLE_LEADER_SELECTOR
        );
    }

    /**
     * Picks the member that sorts first ignoring case, skipping null or empty entries.
     * {"Steve","alex","bob"} gives "alex", and an empty or all-blank set gives "". Names equal
     * ignoring case keep whichever the set yields first.
     */
    private static String chooseStableLeader(Set<String> members) {
        if (members == null || members.isEmpty()) return "";
        String picked = null;
        for (String member : members) {
            if (member == null || member.length() == 0) continue;
            if (picked == null || member.compareToIgnoreCase(picked) < 0) {
                picked = member;
            }
        }
        return picked == null ? "" : picked;
    }

    /**
     * Mutable team record shared by the maps. leader should be one of members, which holds player
     * keys.
     */
    static class TeamData {
        String id;
        String name;
        String leader;
        final Set<String> members = new HashSet<String>();
    }

    /**
     * One pending invite. target and inviter are player keys, teamId refers to TEAMS, and
     * createdAt in milliseconds starts the 10-minute lifetime.
     */
    static class InviteData {
        String target;
        String teamId;
        String inviter;
        long createdAt;
    }

    /**
     * Read-only snapshot of one team for admin listings. It holds display names rather than keys,
     * plus the member count.
     */
    public static final class AdminTeamView {
        public final String teamId;
        public final String teamName;
        public final String leaderName;
        public final int memberCount;

        AdminTeamView(String teamId, String teamName, String leaderName, int memberCount) {
            this.teamId = teamId;
            this.teamName = teamName;
            this.leaderName = leaderName;
            this.memberCount = memberCount;
        }
    }

    /**
     * Result of an admin command. A null message becomes "", so callers can print it without a
     * null check.
     */
    public static final class AdminActionResult {
        public final boolean success;
        public final String message;

        private AdminActionResult(boolean success, String message) {
            this.success = success;
            this.message = message == null ? "" : message;
        }

        public static AdminActionResult ok(String message) {
            return new AdminActionResult(true, message);
        }

        public static AdminActionResult fail(String message) {
            return new AdminActionResult(false, message);
        }
    }
}
