/*
 * Checks the mod's helper logic directly, using hand-built maps and a fixed clock. It also checks
 * load-time migration, data repair and packet validation through TeamHost. The invite helpers take
 * the map, the current time in milliseconds, a time to live and a key normalizer, so each case is
 * a worked number against NOW and TTL. The malformed-payload tests write raw bytes with payload
 * and compare the warning each side logs.
 */
package com.github.alrevan.team.system;

import static com.github.alrevan.team.system.TeamHost.assertShows;
import static com.github.alrevan.team.system.TeamHost.invite;
import static com.github.alrevan.team.system.TeamHost.payload;
import static com.github.alrevan.team.system.TeamHost.seed;
import static com.github.alrevan.team.system.TeamHost.team;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.Packet250CustomPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class TeamRulesTest {
    /**
     * Ten minutes in milliseconds, 600000.
     */
    private static final long TTL = 10L * 60L * 1000L;
    /**
     * A fixed clock far from zero, so NOW - TTL - 1 stays positive.
     */
    private static final long NOW = 1_000_000_000L;
    /**
     * Null becomes empty; otherwise the value is trimmed and lowercased with the ROOT locale, so
     * keys don't depend on the machine's locale.
     */
    private static final TeamInviteSupport.KeyNormalizer KEY = value -> value == null ? "" : value.trim().toLowerCase(Locale.ROOT);

    @TempDir
    Path save;

    private static void put(Map<String, TeamService.InviteData> invites, TeamService.InviteData invite) {
        // Keys come from the mod's own helper; the lookups below show they take the form
        // target|teamId, such as "bob|blue".
        invites.put(TeamInviteSupport.buildInviteMapKey(invite.target, invite.teamId, KEY), invite);
    }

    @Test
    void invitesExpireAfterTenMinutesCountTowardsTheQueueAndTheLatestWins() {
        Map<String, TeamService.InviteData> invites = new HashMap<String, TeamService.InviteData>();
        // Created one millisecond more than TTL before NOW, so it has already expired.
        put(invites, invite("bob", "red", "alice", NOW - TTL - 1));
        put(invites, invite("bob", "blue", "carol", NOW - 2000));
        put(invites, invite("bob", "green", "erin", NOW - 1000));
        // The time of 0 is later replaced by NOW during cleanup, and the invite is kept.
        put(invites, invite("dave", "red", "alice", 0L));

        // Blue's invite is exactly TTL old at NOW + TTL - 2000 and still valid, but expired one
        // millisecond later, so expiry needs an age strictly above TTL.
        assertFalse(TeamInviteSupport.isInviteExpired(invites.get("bob|blue"), NOW + TTL - 2000, TTL));
        assertTrue(TeamInviteSupport.isInviteExpired(invites.get("bob|blue"), NOW + TTL - 1999, TTL));
        // Of Bob's three invites, red has expired, leaving 2; the target "Bob" is normalized
        // first.
        assertEquals(2, TeamInviteSupport.countValidInvitesForTarget(invites, "Bob", NOW, TTL, KEY));
        assertTrue(TeamInviteSupport.hasValidInviteFromTeam(invites, "bob", "blue", NOW, TTL, KEY));
        assertFalse(TeamInviteSupport.hasValidInviteFromTeam(invites, "bob", "red", NOW, TTL, KEY));
        // With no inviter given, the newest valid invite wins: green at NOW - 1000 beats blue at
        // NOW - 2000. Carol's filter matches after normalizing, and Alice's only invite has
        // expired.
        assertEquals("erin", TeamInviteSupport.findLatestValidInviteForTarget(invites, "bob", "", NOW, TTL, KEY).inviter);
        assertEquals("carol", TeamInviteSupport.findLatestValidInviteForTarget(invites, "bob", "Carol", NOW, TTL, KEY).inviter);
        assertNull(TeamInviteSupport.findLatestValidInviteForTarget(invites, "bob", "alice", NOW, TTL, KEY));

        put(invites, invite("bob", "red", "alice", NOW - TTL - 1));
        // Returns true because it changed the map: it removed the expired red invite and stamped
        // dave's time.
        assertTrue(TeamInviteSupport.cleanupExpiredInvites(invites, NOW, TTL, KEY));
        assertEquals(new TreeSet<String>(List.of("bob|blue", "bob|green", "dave|red")), new TreeSet<String>(invites.keySet()));
        assertEquals(NOW, invites.get("dave|red").createdAt);
        // "BOB" normalizes to bob and removes both of his invites.
        TeamInviteSupport.removeInvitesForTarget(invites, "BOB", KEY);
        assertEquals(List.of("dave|red"), List.copyOf(invites.keySet()));
    }

    @Test
    void loginNotifiesAValidInviteAndDropsThoseOfMembersAndGoneTeams() {
        Map<String, TeamService.TeamData> teams = new HashMap<String, TeamService.TeamData>();
        teams.put("red", team("red", "Red", "alice", "alice"));
        Map<String, String> playerToTeam = new HashMap<String, String>(Map.of("alice", "red"));
        Map<String, TeamService.InviteData> invites = new HashMap<String, TeamService.InviteData>();
        put(invites, invite("alice", "blue", "carol", NOW));
        put(invites, invite("bob", "red", "alice", NOW));
        put(invites, invite("dave", "gone", "erin", NOW));

        // Alice is in a team, so all her invites are dropped.
        assertEquals(TeamLoginInviteSupport.Action.REMOVE_ALL_FOR_MEMBER,
                TeamLoginInviteSupport.planForLogin("alice", playerToTeam, invites, teams, NOW, TTL, KEY).action);
        TeamLoginInviteSupport.LoginInvitePlan bob = TeamLoginInviteSupport.planForLogin("bob", playerToTeam, invites, teams, NOW, TTL, KEY);
        // Bob's invite is valid, so he is told of it, with the team name taken from the teams map.
        assertEquals(List.of(TeamLoginInviteSupport.Action.NOTIFY_INVITE, "alice", "Red"), List.of(bob.action, bob.inviterKey, bob.teamName));
        TeamLoginInviteSupport.LoginInvitePlan dave = TeamLoginInviteSupport.planForLogin("dave", playerToTeam, invites, teams, NOW, TTL, KEY);
        // Dave's invite names a team that no longer exists, so only that key is removed.
        assertEquals(List.of(TeamLoginInviteSupport.Action.REMOVE_STALE_INVITE, "dave|gone"), List.of(dave.action, dave.inviteMapKey));
        // Once past TTL there is nothing to tell and nothing planned, even though the invite is
        // still in the map.
        assertEquals(TeamLoginInviteSupport.Action.NONE,
                TeamLoginInviteSupport.planForLogin("bob", playerToTeam, invites, teams, NOW + TTL + 1, TTL, KEY).action);
    }

    @Test
    void dataUnderEitherLegacyNameIsMigrated(@TempDir Path otherSave) throws Exception {
        // This save holds data under both legacy names.
        seed(save, "Template_Team_Data", team("red", "Red", "alice", "alice"));
        seed(save, "Lostember_Team_Data", team("blue", "Blue", "bob", "bob"));
        seed(otherSave, "Lostember_Team_Data", team("blue", "Blue", "bob", "bob"));
        // Only Red shows, so Template_Team_Data wins when both are present.
        assertShows(new TeamHost(save).run("cmd teamlist"), "[Server] 1 teams:", "[Server] Red (leader: alice)");
        assertShows(new TeamHost(otherSave).run("cmd teamlist", "restart"), "[Server] 1 teams:", "[Server] Blue (leader: bob)");
        // After a restart, the data is found under the current name, so the migrated copy was
        // saved.
        assertEquals("Blue", TeamHost.readSaved(otherSave).teams.get("blue").name);
    }

    @Test
    void inconsistentDataIsRepairedOnLoad() throws Exception {
        TeamDataStore store = new TeamDataStore("Team_Data");
        // Red's leader zed is not a member, "Alice" is capitalized, and bob also belongs to Blue.
        store.teams.put("r", team("r", "Red", "zed", "Alice", "bob"));
        store.teams.put("b", team("b", "Blue", "bob", "bob", "carol"));
        // Empty has no members at all.
        store.teams.put("e", team("e", "Empty", "erin"));
        put(store.invites, invite("dave", "gone", "alice", NOW));
        put(store.invites, invite("carol", "r", "alice", NOW));
        put(store.invites, invite("erin", "r", "alice", NOW));
        seed(save, store);

        // Empty is dropped, and Red's leader becomes alice.
        assertShows(new TeamHost(save).run("cmd teamlist"), "[Server] 2 teams:", "[Server] Blue (leader: bob)",
                "[Server] Red (leader: alice)");
        TeamDataStore repaired = TeamHost.readSaved(save);
        // Red keeps only alice: the name is lowercased, zed is not added, and bob stays only in
        // Blue, the team he leads.
        assertEquals(List.of("alice"), List.copyOf(repaired.teams.get("r").members));
        assertEquals(new TreeSet<String>(List.of("bob", "carol")), new TreeSet<String>(repaired.teams.get("b").members));
        // Dave's team never existed and carol is in Blue, so only erin's invite is kept.
        assertEquals(List.of("erin|r"), List.copyOf(repaired.invites.keySet()));
    }

    @Test
    void periodicFlushRunsEvery600TicksAndOnlyWritesDirtyData() {
        // Tick 0, with no earlier mark, flushes nothing.
        assertFalse(TeamPersistencePolicySupport.planPeriodicFlush(0, -1, 600, true).shouldFlush);
        TeamPersistencePolicySupport.PeriodicFlushPlan first = TeamPersistencePolicySupport.planPeriodicFlush(1, -1, 600, true);
        assertEquals(List.of(true, 1), List.of(first.shouldFlush, first.nextPeriodicTick));
        TeamPersistencePolicySupport.PeriodicFlushPlan clean = TeamPersistencePolicySupport.planPeriodicFlush(1, -1, 600, false);
        // Clean data is not written, but the returned tick still moves to 1.
        assertEquals(List.of(false, 1), List.of(clean.shouldFlush, clean.nextPeriodicTick));
        TeamPersistencePolicySupport.PeriodicFlushPlan early = TeamPersistencePolicySupport.planPeriodicFlush(600, 1, 600, true);
        // From 1 to 600 is 599 ticks, short of the interval.
        assertEquals(List.of(false, 1), List.of(early.shouldFlush, early.nextPeriodicTick));
        TeamPersistencePolicySupport.PeriodicFlushPlan due = TeamPersistencePolicySupport.planPeriodicFlush(601, 1, 600, true);
        // At 601, the 600 ticks have passed, so the flush runs and 601 becomes the new mark.
        assertEquals(List.of(true, 601), List.of(due.shouldFlush, due.nextPeriodicTick));

        assertTrue(TeamPersistencePolicySupport.nextDirtyAfterSaveAttempt(true, false, false));
        assertTrue(TeamPersistencePolicySupport.nextDirtyAfterSaveAttempt(false, true, false));
        // Of these three cases, only the one with all three inputs true clears the dirty flag.
        assertFalse(TeamPersistencePolicySupport.nextDirtyAfterSaveAttempt(true, true, true));
    }

    @Test
    void leaderChangePlanFindsOneTeamAndAMemberWhoIsNotLeaderYet() {
        Map<String, TeamService.TeamData> teams = new HashMap<String, TeamService.TeamData>();
        teams.put("a", team("a", "Red", "alice", "alice", "bob"));
        teams.put("b", team("b", "red", "carol", "carol"));
        teams.put("g", team("g", "Green", "dave", "dave", "erin"));

        TeamAdminSupport.LeaderChangePlan ambiguous = TeamAdminSupport.prepareLeaderChange(teams, "RED", "bob");
        // Two teams match "RED" without regard to case. The message gives the count and the name
        // as typed.
        assertEquals("2 teams are named RED.", TeamI18n.trf(ambiguous.messageKey, ambiguous.messageArgs));
        assertEquals("team.admin.change_leader.team_not_found", TeamAdminSupport.prepareLeaderChange(teams, "Blue", "bob").messageKey);
        assertEquals("team.admin.change_leader.team_name_empty", TeamAdminSupport.prepareLeaderChange(teams, " ", "bob").messageKey);
        assertEquals("team.admin.change_leader.new_leader_empty", TeamAdminSupport.prepareLeaderChange(teams, "Green", "").messageKey);
        assertEquals("team.admin.change_leader.target_not_member", TeamAdminSupport.prepareLeaderChange(teams, "Green", "bob").messageKey);
        // Dave already leads Green; the name is matched without regard to case, so nothing
        // changes.
        assertEquals(TeamAdminSupport.LeaderChangePlan.State.NOOP, TeamAdminSupport.prepareLeaderChange(teams, "Green", "Dave").state);
        // Padded and upper-case inputs still resolve, and the plan holds lowercase keys.
        TeamAdminSupport.LeaderChangePlan ready = TeamAdminSupport.prepareLeaderChange(teams, " green ", "ERIN");
        assertEquals(List.of(TeamAdminSupport.LeaderChangePlan.State.READY, "dave", "erin"),
                List.of(ready.state, ready.oldLeaderKey, ready.newLeaderKey));
    }

    @Test
    void malformedPayloadsAreDroppedWithAWarningOnTheServer() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice");
        assertShows(host.send("Alice", new Packet250CustomPayload(TeamSync.CHANNEL, new byte[0])),
                "[WARN] TeamMod/TeamNetServer: Dropped empty team payload from Alice");
        // 4097 bytes is over the size limit, and the warning reports the size.
        assertShows(host.send("Alice", new Packet250CustomPayload(TeamSync.CHANNEL, new byte[4097])),
                "[WARN] TeamMod/TeamNetServer: Dropped oversized team payload from Alice, bytes=4097");
        // A lone byte with no leading 0x54 is read as the action itself.
        assertShows(host.send("Alice", payload(out -> out.writeByte(6))),
                "[WARN] TeamMod/TeamNetServer: Dropped unknown team action 6 from Alice");
        // With the leading 0x54, the next byte is read as the version, which is 2 here.
        assertShows(host.send("Alice", payload(out -> out.write(new byte[] {0x54, 2, 1}))),
                "[WARN] TeamMod/TeamNetServer: Dropped team payload from Alice due to unsupported protocol version 2");
        // Text is limited to 64 characters: 65 is refused here, while 64 is accepted below and
        // then cut to a 20-character name.
        assertShows(host.send("Alice", payload(out -> {
            out.writeByte(TeamSync.ACTION_CREATE);
            out.writeUTF("x".repeat(65));
        })), "[WARN] TeamMod/TeamNetServer: Dropped team payload from Alice due to oversized text payload, action=1, chars=65");
        // The refused create left Alice without a team.
        assertFalse(TeamClientState.getTeamView().inTeam);

        assertShows(host.send("Alice", payload(out -> {
            out.write(new byte[] {0x54, 1, TeamSync.ACTION_CREATE});
            out.writeUTF("x".repeat(64));
        })), "[Alice] Team " + "x".repeat(20) + " created.");
        assertTrue(TeamClientState.getTeamView().inTeam);
    }

    @Test
    void malformedPayloadsAreDroppedWithAWarningOnTheClient() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice");
        assertShows(host.receive(new Packet250CustomPayload(TeamSync.CHANNEL, new byte[0])),
                "[WARN] TeamMod/TeamNetClient: Dropped empty team payload on client");
        assertShows(host.receive(new Packet250CustomPayload(TeamSync.CHANNEL, new byte[4097])),
                "[WARN] TeamMod/TeamNetClient: Dropped oversized team payload on client, bytes=4097");
        // A create action sent to the client is unknown there.
        assertShows(host.receive(payload(out -> out.writeByte(TeamSync.ACTION_CREATE))),
                "[WARN] TeamMod/TeamNetClient: Dropped unknown team payload action on client, action=1");
        assertShows(host.receive(payload(out -> out.write(new byte[] {0x54, 9, TeamSync.ACTION_STATE_SYNC}))),
                "[WARN] TeamMod/TeamNetClient: Dropped team payload on client due to unsupported protocol version 9");
        // The inviter name is too long; the warning also reports the team name's 3 characters.
        assertShows(host.receive(payload(out -> {
            out.writeByte(TeamSync.ACTION_INVITE_NOTIFY);
            out.writeUTF("x".repeat(65));
            out.writeUTF("Red");
        })), "[WARN] TeamMod/TeamNetClient: Dropped invalid invite notify payload on client, inviterChars=65, teamNameChars=3");
        assertShows(host.receive(payload(out -> {
            out.writeByte(TeamSync.ACTION_STATE_SYNC);
            out.writeBoolean(true);
            out.writeUTF("x".repeat(65));
        })), "[WARN] TeamMod/TeamNetClient: Dropped invalid team state sync name on client, chars=65");
        // None of the dropped payloads changed the client's state.
        assertNull(TeamClientState.getPendingInvite());
        assertFalse(TeamClientState.getTeamView().inTeam);

        // The same notify, with the header and sane lengths, is applied.
        host.receive(payload(out -> {
            out.write(new byte[] {0x54, 1, TeamSync.ACTION_INVITE_NOTIFY});
            out.writeUTF("Bob");
            out.writeUTF("Blue");
        }));
        assertEquals("Blue", TeamClientState.getPendingInvite().teamName);
    }

    @Test
    void cooldownsHoldPerPlayerAndStateQueriesAreDroppedSilently() throws Exception {
        Map<String, Long> last = new HashMap<String, Long>();
        // Returns true while still in cooldown; the first call records 1000.
        assertFalse(TeamCooldownSupport.checkAndUpdateCooldown(last, "alice", 1000L, 200L));
        // 1199 is 199 ms after 1000, so it is blocked. Since 1200 then passes, this blocked call
        // did not move the recorded time.
        assertTrue(TeamCooldownSupport.checkAndUpdateCooldown(last, "alice", 1199L, 200L));
        // Each player key has its own time.
        assertFalse(TeamCooldownSupport.checkAndUpdateCooldown(last, "bob", 1199L, 200L));
        // 200 ms after 1000, so it passes and records 1200.
        assertFalse(TeamCooldownSupport.checkAndUpdateCooldown(last, "alice", 1200L, 200L));
        // 1399 is 199 ms after 1200.
        assertTrue(TeamCooldownSupport.isWithinCooldown(last, "alice", 1399L, 200L));

        TeamHost host = new TeamHost(save);
        host.run("join Bob");
        Packet250CustomPayload query = TeamSync.createSimpleActionPacket(TeamSync.ACTION_QUERY_STATE);
        // The first query is answered with a 2-byte state packet.
        assertShows(host.send("Bob", query), "[Bob] <packet TPL|TEAM, 2 bytes>");
        // An immediate repeat yields no output at all: no packet, no chat line and no warning.
        assertEquals("", host.send("Bob", query));
    }
}
