/*
 * Exercises each player-facing and admin-facing feature end to end through TeamHost. Console lines
 * log players in, press keys, click screen buttons and run commands, while send and receive push
 * team packets straight into the server or client handlers. Each test starts from an empty
 * temporary save, sometimes seeded with team data, and checks the chat lines, screen rows, packets
 * and saved data that follow, in order. Some steps pause so time-based limits lapse, and the
 * client's view is read from TeamClientState once the server has synced it.
 */
package com.github.alrevan.team.system;

import static com.github.alrevan.team.system.TeamHost.assertShows;
import static com.github.alrevan.team.system.TeamHost.pause;
import static com.github.alrevan.team.system.TeamHost.seed;
import static com.github.alrevan.team.system.TeamHost.team;
import static com.github.alrevan.team.system.TeamHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alrevan.team.api.TeamApiProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.GameSettings;
import net.minecraft.I18n;
import net.minecraft.KeyBinding;
import net.minecraft.Minecraft;
import net.minecraft.NetClientHandler;
import net.minecraft.NetServerHandler;
import net.minecraft.ServerCommandManager;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.ServerPlayer;
import net.minecraft.StatCollector;
import net.minecraft.server.MinecraftServer;
import net.xiaoyu233.fml.ModResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the mod, played through the stand-in host as a player or admin would. */
class TeamJobsTest {
    /**
     * Bob is online and Alice is the local player; she opens the team screen, creates Red and
     * invites Bob, typed in lower case.
     */
    private static final String[] ALICE_CREATES_RED_AND_INVITES_BOB = {"join Bob", "login Alice", "key O",
        "click Create team", "type Red", "click Create", "click Invite player", "type bob", "click Invite"};

    /**
     * JUnit gives each test a fresh folder, so team data never carries over between tests.
     */
    @TempDir
    Path save;

    @Test
    void modLoadRegistersTheDomainTheApiAndEveryMixin() throws Exception {
        // One login is enough to bring the mod up before the checks.
        new TeamHost(save).run("login Alice");
        assertTrue(ModResourceManager.getResourcePackDomains().contains("team"));
        assertEquals(1, TeamApiProvider.get().apiVersion());

        // Reads the mixin config from the test classpath. The names in the "mixins" and "client"
        // arrays are prefixed with the "package" value, and the set keeps each full name once.
        JsonObject config = new JsonParser().parse(new InputStreamReader(
                getClass().getResourceAsStream("/team.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> listed = new HashSet<String>();
        for (String side : List.of("mixins", "client")) {
            for (JsonElement mixin : config.getAsJsonArray(side)) {
                listed.add(config.get("package").getAsString() + "." + mixin.getAsString());
            }
        }
        // Mixin merges each mixin's handler into its target as handler$...$team$NAME
        Map<String, Integer> handlers = new TreeMap<String, Integer>();
        // Counts, per target class, the merged methods whose names carry "$team$"; the TreeMap
        // sorts the keys so toString has a fixed order. The counts add up to 9, the same as the
        // number of distinct listed mixins.
        for (Class<?> target : List.of(GameSettings.class, Minecraft.class, NetClientHandler.class, NetServerHandler.class,
                ServerCommandManager.class, ServerConfigurationManager.class, ServerPlayer.class, MinecraftServer.class)) {
            for (Method method : target.getDeclaredMethods()) {
                if (method.getName().contains("$team$")) {
                    handlers.merge(target.getSimpleName(), 1, Integer::sum);
                }
            }
        }
        assertEquals("{GameSettings=1, Minecraft=1, MinecraftServer=2, NetClientHandler=1, NetServerHandler=1, "
                + "ServerCommandManager=1, ServerConfigurationManager=1, ServerPlayer=1}", handlers.toString());
        assertEquals(9, listed.size());
    }

    @Test
    void keyOOpensTheTeamScreenThatAsksForTheStateWithButtonsByRole() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice");
        boolean bound = false;
        for (KeyBinding binding : host.console.getMinecraft().gameSettings.keyBindings) {
            // With |=, any single binding that has this description and code is enough.
            bound |= binding.keyDescription.equals("key.team.team_gui") && binding.keyCode == 24;
        }
        assertTrue(bound);

        // a stale state on the client, which only the server's answer to the screen's query mends
        host.receive(TeamSync.createStateSyncPacket(true, "Ghost", true, List.of("Alice")));
        // A state query sent too soon after another is dropped without an answer (see the cooldown
        // test in the rules tests), so the test waits before opening the screen.
        pause(510);
        // These rows show a player with no team, so the server's answer replaced the stale Ghost
        // state.
        assertShows(host.run("key O", "screen"), "  Team", "  [Create team]", "  [Invite player] (disabled)",
                "  [Leave team] (disabled)", "  [Transfer leadership] (disabled)", "  [Rename team] (disabled)",
                "  [Members] (disabled)", "  [Cancel]");

        // After creating, Alice leads: Create is disabled and every leader button is enabled.
        assertShows(host.run("click Create team", "type Red", "click Create", "screen"), "  Team: Red",
                "  [Create team] (disabled)", "  [Invite player]", "  [Leave team]", "  [Transfer leadership]",
                "  [Rename team]", "  [Members]", "  [Cancel]");
        assertShows(host.run("click Cancel", "screen"), "(no screen open)");
    }

    @Test
    void createTrimsAndCutsTheNameAndRefusesEmptyTakenOrSecondTeams() throws Exception {
        TeamHost host = new TeamHost(save);
        // An empty name field is refused before any team exists.
        assertShows(host.run("join Bob", "login Alice", "key O", "click Create team", "click Create"),
                "[Alice] Please enter a name first.");
        // The name is trimmed and then cut to 20 characters: "Red Team With A Very" is exactly 20.
        // RETURN submits like the Create button.
        assertShows(host.run("click Create team", "type   Red Team With A Very Long Name  ", "key RETURN", "screen"),
                "[Alice] Team Red Team With A Very created.", "  Team: Red Team With A Very");

        assertShows(host.send("Alice", text(TeamSync.ACTION_CREATE, "Other")), "[Alice] You are already in a team.");
        // Taken names are compared without regard to case, and the refusal repeats the name as it
        // was typed.
        assertShows(host.send("Bob", text(TeamSync.ACTION_CREATE, "red team with a VERY")),
                "[Bob] The team name red team with a VERY is already taken.");
    }

    @Test
    void inviteNotifiesAnOnlineTargetNowAndAKnownOfflineOneAtLogin() throws Exception {
        TeamHost host = new TeamHost(save);
        // Dave joins and leaves, so the server knows him while he is offline; Bob is the local
        // player.
        host.run("join Dave", "leave Dave", "login Bob", "join Alice");
        host.send("Alice", text(TeamSync.ACTION_CREATE, "Red"));
        // An online target hears of the invite at once, in two lines.
        assertShows(host.send("Alice", text(TeamSync.ACTION_INVITE, "bob")), "[Alice] Invite sent to Bob.",
                "[Bob] Alice invited you to join the team Red.", "[Bob] Press O to open the team screen and answer.");

        // An immediate second invite from the same player is refused as too fast (see the next
        // test), so the test waits.
        pause(1010);
        // "DAVE" resolves to the stored Dave.
        assertShows(host.send("Alice", text(TeamSync.ACTION_INVITE, "DAVE")), "[Alice] Invite sent to Dave.");
        // An offline target is told when he next logs in.
        assertShows(host.run("login Dave"), "[Dave] Alice invited you to join the team Red.");
    }

    @Test
    void inviteRefusesSelfStrangersMembersRepeatsFullQueuesAndHaste() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice", "join Bob", "join Carol", "join Erin", "join Finn");
        for (String leader : List.of("Alice", "Carol", "Erin", "Finn")) {
            host.send(leader, text(TeamSync.ACTION_CREATE, leader + "'s team"));
        }
        // Three invites to Bob succeed, and the fourth from Finn is refused because Bob's queue is
        // full.
        for (String leader : List.of("Alice", "Carol", "Erin")) {
            assertShows(host.send(leader, text(TeamSync.ACTION_INVITE, "Bob")), "[" + leader + "] Invite sent to Bob.");
        }
        assertShows(host.send("Finn", text(TeamSync.ACTION_INVITE, "Bob")),
                "[Finn] That player already has too many pending invites.");
        // Finn's refused invite still started his time limit. "Too fast" comes before any check on
        // Zed, so the limit is checked before the target is looked up.
        assertShows(host.send("Finn", text(TeamSync.ACTION_INVITE, "Zed")),
                "[Finn] You are doing that too fast. Wait a moment.");

        pause(1010);
        // A second invite from the same team to the same target is refused.
        assertShows(host.send("Alice", text(TeamSync.ACTION_INVITE, "Bob")),
                "[Alice] That player already has an invite from your team.");
        // The self check ignores case.
        assertShows(host.send("Carol", text(TeamSync.ACTION_INVITE, "carol")), "[Carol] You cannot invite yourself.");
        assertShows(host.send("Erin", text(TeamSync.ACTION_INVITE, "Zed")), "[Erin] Zed has never played on this world.");
        assertShows(host.send("Finn", text(TeamSync.ACTION_INVITE, "Alice")), "[Finn] That player is already in a team.");
    }

    @Test
    void acceptFromTheInviteDialogJoinsTellsTheInviterAndSyncsMembers() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run(ALICE_CREATES_RED_AND_INVITES_BOB);
        pause(150);
        // With a pending invite, the O key opens the invite dialog instead of the team screen.
        assertShows(host.run("login Bob", "key O", "screen"), "  You have a team invite", "  [Accept]", "  [Deny]");
        // Alice also receives a 24-byte state packet on the TPL|TEAM channel. Bob's screen then
        // offers only Leave among the leader and member buttons.
        assertShows(host.run("click Accept", "screen"), "[Bob] You joined the team Red.", "[Alice] Bob joined your team.",
                "[Alice] <packet TPL|TEAM, 24 bytes>", "  Team: Red", "  [Create team] (disabled)",
                "  [Invite player] (disabled)", "  [Leave team]", "  [Transfer leadership] (disabled)");
        // The synced client view lists the members in this order.
        assertEquals(List.of("Alice", "Bob"), TeamClientState.getTeamView().members);
    }

    @Test
    void acceptRefusesWithoutAnInviteFromAGoneTeamOrInATeam() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice", "join Bob", "join Carol");
        host.send("Alice", text(TeamSync.ACTION_CREATE, "Red"));
        host.send("Alice", text(TeamSync.ACTION_INVITE, "Bob"));
        assertShows(host.send("Carol", text(TeamSync.ACTION_INVITE_ACCEPT, "")), "[Carol] You have no pending invite.");
        // A non-empty text names the inviter to accept from; Bob's only invite is from Alice.
        assertShows(host.send("Bob", text(TeamSync.ACTION_INVITE_ACCEPT, "Carol")),
                "[Bob] You have no invite from that player.");
        host.send("Carol", text(TeamSync.ACTION_CREATE, "Blue"));
        // Carol has no invite from Alice, yet she is told she is in a team, so membership is
        // checked before the invite lookup.
        assertShows(host.send("Carol", text(TeamSync.ACTION_INVITE_ACCEPT, "Alice")), "[Carol] You are already in a team.");

        // Alice is the only member, so leaving disbands Red while Bob's invite to it remains.
        assertShows(host.send("Alice", TeamSync.createSimpleActionPacket(TeamSync.ACTION_LEAVE)),
                "[Alice] You left the team and it was disbanded.");
        assertShows(host.send("Bob", text(TeamSync.ACTION_INVITE_ACCEPT, "Alice")), "[Bob] That invite is no longer valid.");
    }

    @Test
    void denyRemovesTheInviteAndTellsTheInviter() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run(ALICE_CREATES_RED_AND_INVITES_BOB);
        // Denying closes the dialog and falls back to the team screen, with Create enabled.
        assertShows(host.run("login Bob", "key O", "click Deny", "screen"), "[Bob] You denied the invite.",
                "[Alice] Bob denied your invite.", "  Team", "  [Create team]");
        // The denied invite is gone from the server.
        assertShows(host.send("Bob", text(TeamSync.ACTION_INVITE_ACCEPT, "")), "[Bob] You have no pending invite.");
    }

    @Test
    void leaveAsksFirstHandsLeadershipToTheFirstMemberAndDisbandsWhenLast() throws Exception {
        // The seed lists members in the order alice, zoe, bob.
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "zoe", "bob"));
        TeamHost host = new TeamHost(save);
        // Leave team opens a confirmation screen before anything changes.
        host.run("join Bob", "join Zoe", "login Alice", "key O", "click Leave team");
        assertShows(host.run("screen"), "  Leave the team", "  Do you really want to leave your team?", "  [Leave]");
        // ESCAPE and Cancel both go back to the team screen without leaving.
        assertShows(host.run("key ESCAPE", "screen"), "  Team: Red");
        assertShows(host.run("click Leave team", "click Cancel", "screen"), "  Team: Red");
        // RETURN confirms. Bob, not Zoe, becomes leader, even though the seed lists zoe before
        // bob.
        assertShows(host.run("click Leave team", "key RETURN", "screen"), "[Alice] You left the team. Bob is the new leader.",
                "[Bob] You are now the leader of your team.", "  Team", "  [Create team]");

        host.send("Zoe", TeamSync.createSimpleActionPacket(TeamSync.ACTION_LEAVE));
        // Bob is now the last member, so his leave disbands the team, as the empty team list
        // confirms.
        assertShows(host.run("login Bob", "key O", "click Leave team", "click Leave", "cmd teamlist"),
                "[Bob] You left the team and it was disbanded.", "[Server] There are no teams.");
    }

    @Test
    void transferHandsLeadershipToAMemberAndTellsBoth() throws Exception {
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "bob"));
        TeamHost host = new TeamHost(save);
        host.run("join Bob", "login Alice");
        // A name made only of spaces counts as empty.
        assertShows(host.send("Alice", text(TeamSync.ACTION_TRANSFER, " ")), "[Alice] Enter the new leader's name.");
        assertShows(host.send("Alice", text(TeamSync.ACTION_TRANSFER, "Zed")),
                "[Alice] The new leader must be a member of your team.");
        // Once she has handed over, Alice's own Transfer button is disabled.
        assertShows(host.run("key O", "click Transfer leadership", "type bob", "click Transfer", "screen"),
                "[Alice] Bob is now the leader of the team.", "[Bob] You are now the leader of your team.",
                "  [Transfer leadership] (disabled)");
        // Alice is no longer leader, so a second transfer is refused.
        assertShows(host.send("Alice", text(TeamSync.ACTION_TRANSFER, "Bob")),
                "[Alice] Only the leader can transfer leadership.");
    }

    @Test
    void renameChangesTheNameForTheLeaderOnly() throws Exception {
        // A second team gives the rename something to collide with.
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "bob"), team("blue", "Blue", "carol", "carol"));
        TeamHost host = new TeamHost(save);
        host.run("join Bob", "login Alice");
        assertShows(host.run("key O", "click Rename team", "type Crimson", "click Rename", "screen"),
                "[Alice] The team is now called Crimson.", "  Team: Crimson");
        assertShows(host.send("Alice", text(TeamSync.ACTION_RENAME, " ")), "[Alice] The team name must not be empty.");
        // The taken check ignores case here as well.
        assertShows(host.send("Alice", text(TeamSync.ACTION_RENAME, "BLUE")), "[Alice] The team name BLUE is already taken.");
        assertShows(host.send("Bob", text(TeamSync.ACTION_RENAME, "Green")), "[Bob] Only the leader can rename the team.");
    }

    @Test
    void membersScreenPagesByFiveAndKicks() throws Exception {
        // Six members make two pages of five.
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "bob", "carol", "dave", "erin", "finn"));
        TeamHost host = new TeamHost(save);
        host.run("join Bob", "join Carol", "login Alice", "key O", "click Members");
        // The leader's own row is disabled. Online members show their display names, while offline
        // ones show the stored keys (dave, erin).
        assertShows(host.run("screen"), "  Page 1/2", "  [Alice] (disabled)", "  [Kick Bob]", "  [Kick Carol]",
                "  [Kick dave]", "  [Kick erin]", "  [Previous] (disabled)", "  [Next]");
        assertShows(host.run("click Next", "screen"), "  Page 2/2", "  [Kick finn]", "  [Previous]", "  [Next] (disabled)");
        host.run("click Previous");
        // Bob is sent a 2-byte packet after his removal. Five members remain, which fits on one
        // page.
        assertShows(host.run("click Kick Bob", "screen"), "[Alice] Bob was removed from the team.",
                "[Bob] You were removed from the team Red.", "[Bob] <packet TPL|TEAM, 2 bytes>", "  Page 1/1",
                "  [Alice] (disabled)", "  [Kick Carol]");

        // The leader's name is refused in any case.
        assertShows(host.send("Alice", text(TeamSync.ACTION_KICK, "alice")), "[Alice] The leader cannot be removed.");
        // Bob was just removed, so he is no longer a member.
        assertShows(host.send("Alice", text(TeamSync.ACTION_KICK, "Bob")), "[Alice] Bob is not a member of your team.");
        assertShows(host.send("Carol", text(TeamSync.ACTION_KICK, "dave")), "[Carol] Only the leader can remove members.");
    }

    @Test
    void everyChangeAndLoginSyncsTheStateAndLoginDropsInvitesOfGoneTeams() throws Exception {
        seed(save, "Team_Data", team("red", "Red", "bob", "bob", "alice"));
        TeamHost host = new TeamHost(save);
        // Carol joins and leaves so she is a known offline player when she is invited later.
        host.run("join Carol", "leave Carol", "join Bob", "login Alice");
        TeamClientState.TeamView view = TeamClientState.getTeamView();
        // Right after login, the client view holds Red with Alice as a member who does not lead.
        assertEquals(List.of(true, "Red", false, List.of("Alice", "Bob")), List.of(view.inTeam, view.teamName, view.leader, view.members));

        pause(150);
        // Bob's rename reaches Alice's client view without her asking for it.
        host.send("Bob", text(TeamSync.ACTION_RENAME, "Blue"));
        assertEquals("Blue", TeamClientState.getTeamView().teamName);

        host.send("Bob", text(TeamSync.ACTION_INVITE, "Carol"));
        // Bob leaves first, then Alice, the last member, so Red is gone by the time Carol logs in.
        host.send("Bob", TeamSync.createSimpleActionPacket(TeamSync.ACTION_LEAVE));
        host.send("Alice", TeamSync.createSimpleActionPacket(TeamSync.ACTION_LEAVE));
        // Carol's login brings no notice, because the team behind her invite no longer exists.
        assertFalse(host.run("login Carol").contains("invited you"));
        assertNull(TeamClientState.getPendingInvite());
        // The invite was also removed from the server's store, not just left unannounced.
        assertTrue(TeamDataStore.getOrCreate(host.console.getServer().worldServers[0]).invites.isEmpty());
    }

    @Test
    void teamMatesCannotHurtEachOther() throws Exception {
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "bob"));
        TeamHost host = new TeamHost(save);
        // Each attack line prints whether the first player can hurt the second: teammates cannot
        // in either direction, and an outsider can.
        assertShows(host.run("join Alice", "join Bob", "join Carol", "attack Alice Bob", "attack Bob Alice", "attack Carol Alice"),
                "Alice can hurt Bob: false", "Bob can hurt Alice: false", "Carol can hurt Alice: true");
    }

    @Test
    void teamsAreFlushedEvery600TicksAndOnStopAndReadBackAfterRestart() throws Exception {
        TeamHost host = new TeamHost(save);
        host.run("login Alice");
        host.send("Alice", text(TeamSync.ACTION_CREATE, "Red"));
        // Six hundred server ticks trigger a flush; readSaved reads from disk, so finding Red
        // proves the data was written.
        for (int tick = 0; tick < 600; tick++) {
            host.console.getServer().tick();
        }
        assertEquals("Red", TeamHost.readSaved(save).teams.values().iterator().next().name);

        // This rename comes after the flush, so only the save on stop can keep it; restart then
        // shows Blue.
        host.send("Alice", text(TeamSync.ACTION_RENAME, "Blue"));
        assertShows(host.run("restart", "cmd teamlist"), "[Server] 1 teams:", "[Server] Blue (leader: Alice)");
    }

    @Test
    void teamListShowsEachTeamWithItsLeaderToOperatorsOnly() throws Exception {
        TeamHost host = new TeamHost(save);
        assertShows(host.run("cmd teamlist"), "[Server] There are no teams.");
        host.run("join Alice", "join Bob");
        host.send("Alice", text(TeamSync.ACTION_CREATE, "Red"));
        host.send("Bob", text(TeamSync.ACTION_CREATE, "Blue"));
        // A leading slash is accepted, and teams are listed by name.
        assertShows(host.run("cmd /teamlist"), "[Server] 2 teams:", "[Server] Blue (leader: Bob)", "[Server] Red (leader: Alice)");
        // Sent directly with Alice as the sender, the command is refused for lack of permission.
        assertShows(TeamHost.capture(() -> host.console.getServer().getCommandManager().executeCommand(host.player("Alice"), "teamlist")),
                "[Alice] You do not have permission to use this command.");
    }

    @Test
    void teamLeaderCommandChangesTheLeaderAndCompletesNames() throws Exception {
        seed(save, "Team_Data", team("red", "Red Team", "alice", "alice", "bob"), team("blue", "Blue", "carol", "carol"));
        TeamHost host = new TeamHost(save);
        host.run("join Alice", "join Bob");
        // With a single argument, the command prints its usage.
        assertShows(host.run("cmd teamleader Red"), "[Server] Usage: /teamleader <team name> <player>");
        assertShows(host.run("cmd teamleader Green Alice"), "[Server] No team is named Green.");
        // The last word is taken as the player and the rest as the team name, so "Red Team carol"
        // means team "Red Team" and player carol.
        assertShows(host.run("cmd teamleader Red Team carol"), "[Server] carol is not a member of that team.");
        assertShows(host.run("cmd teamleader Red Team alice"), "[Server] That player is already the leader.");
        pause(150);
        // The team name matches without regard to case. Bob, Alice and the server are told in that
        // order.
        assertShows(host.run("cmd teamleader red team Bob"), "[Bob] You are now the leader of your team.",
                "[Alice] Bob is now the leader of the team.", "[Server] The team Red Team is now led by Bob.");
        // Completion offers team names first, then the chosen team's members, then only those
        // matching the typed prefix "b".
        assertShows(host.run("tab teamleader ", "tab teamleader Red Team ", "tab teamleader Red Team b"),
                "[Blue, Red Team]", "[Alice, Bob]", "[Bob]");
    }

    @Test
    void apiAnswersIdentityLeaderAndMembership() throws Exception {
        seed(save, "Team_Data", team("red", "Red", "alice", "alice", "bob"));
        TeamHost host = new TeamHost(save);
        // The API gives lowercase identity keys. A player without a team is reported as her own
        // leader.
        assertShows(host.run("join Alice", "join Bob", "join Carol", "api Bob Alice", "api Carol Alice"),
                "apiVersion=1 identity=bob leader=alice inTeam=true sameTeam(Alice)=true",
                "apiVersion=1 identity=carol leader=carol inTeam=false sameTeam(Alice)=false");
    }

    @Test
    void textsComeFromTheLanguageFileOnClientAndServer() {
        // The client's I18n reads the mod's language file.
        assertEquals("Create team", I18n.getString("team.button.create"));
        assertEquals("Page 2/3", I18n.getStringParams("team.member.page", 2, 3));
        // StatCollector returns this key unchanged, while TeamI18n resolves it.
        assertEquals("team.cmd.teamlist.count", StatCollector.translateToLocal("team.cmd.teamlist.count"));
        assertEquals("3 teams:", TeamI18n.trf("team.cmd.teamlist.count", 3));
        // String arguments fill the placeholders in order.
        assertEquals("3 teams are named Red.", TeamI18n.trf("team.admin.change_leader.team_ambiguous", "3", "Red"));
        assertEquals("Cancel", TeamI18n.tr("gui.cancel"));
        // An unknown key comes back unchanged.
        assertEquals("team.no_such_text", TeamI18n.tr("team.no_such_text"));
    }
}
