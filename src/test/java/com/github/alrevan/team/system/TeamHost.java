/*
 * Runs a console-driven game host for system tests. Each call either runs console lines or hands a
 * custom payload to a server-side or client-side connection handler. Meanwhile capture redirects
 * System.out, so the returned text can be checked with assertShows and is still echoed to the real
 * output. Static helpers build payloads, team records and invite records, and seed or read back a
 * team data store in a save folder through MapStorage. Building a host also resets the mod's
 * static client state, so a test must create its own host before reading that state.
 */
package com.github.alrevan.team.system;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.HostConsole;
import net.minecraft.MapStorage;
import net.minecraft.Packet250CustomPayload;
import net.minecraft.SaveHandler;
import net.minecraft.ServerPlayer;

/** The stand-in host as its console drives it, with what it prints captured. */
final class TeamHost {
    /**
     * A block that may throw checked exceptions, so capture can wrap console lines and handler
     * calls alike.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Lets a test write any bytes, including malformed ones; payload wraps them on the team
     * channel as written.
     */
    interface PayloadWriter {
        void write(DataOutputStream out) throws Exception;
    }

    /**
     * Both sides are reached through this one console: the server through getServer and the local
     * client through getMinecraft.
     */
    final HostConsole console;

    TeamHost(Path save) {
        console = new HostConsole(save.toFile());
        // a new game client: the mod's client state is static
        TeamClientState.clearPendingInvite();
        // False, an empty name, false and null put the view back to a player without a team, so a
        // view left by an earlier test does not leak in.
        TeamClientState.onTeamStateSync(false, "", false, null);
    }

    /**
     * All lines run inside one capture, so the returned text covers every line in order. If a line
     * throws, the rest are skipped and the exception propagates after System.out is restored.
     */
    String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) {
                console.execute(line);
            }
        });
    }

    /** What the named player's client sends, as the connection hands it to the server. */
    String send(String player, Packet250CustomPayload packet) throws Exception {
        // The handler runs on the test thread, so chat and warnings the server prints in reply
        // land in the returned text.
        return capture(() -> player(player).playerNetServerHandler.handleCustomPayload(packet));
    }

    /** What the server sends to the local client, as its connection hands it on. */
    String receive(Packet250CustomPayload packet) throws Exception {
        // Dereferences the local player, so a login line must have run first.
        return capture(() -> console.getMinecraft().thePlayer.sendQueue.handleCustomPayload(packet));
    }

    ServerPlayer player(String name) {
        return console.getServer().getConfigurationManager().getPlayerForUsername(name);
    }

    /**
     * Swaps System.out for a buffer only while the action runs. The finally block restores it even
     * when the action throws, but in that case the captured text is neither echoed nor returned.
     */
    static String capture(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so every println reaches the buffer before it is read at the end.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // Echoes the captured text so the test log still shows it.
        out.print(text);
        return text;
    }

    static Packet250CustomPayload payload(PayloadWriter writer) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.write(new DataOutputStream(bytes));
        return new Packet250CustomPayload(TeamSync.CHANNEL, bytes.toByteArray());
    }

    static Packet250CustomPayload text(byte action, String text) {
        return TeamSync.createTextActionPacket(action, text);
    }

    /** Each line shows, whole and in this order. */
    static void assertShows(String output, String... expected) {
        // Matching is by whole line, so the leading spaces of screen rows must be given exactly.
        List<String> lines = Arrays.asList(output.split("\n"));
        int from = 0;
        for (String line : expected) {
            // Each search starts just after the previous match, so a repeated expected line must
            // appear that many times. For example, with output "B\nA\nB" and expected A then B, A
            // is found at index 1 and from becomes 2; B is then found at offset 0 of the rest, and
            // from becomes 3.
            int at = lines.subList(from, lines.size()).indexOf(line);
            if (at < 0) {
                fail("Missing line <" + line + "> in order, in:\n" + output);
            }
            from += at + 1;
        }
    }

    /**
     * Really sleeps; tests use it to let time-based limits lapse between actions.
     */
    static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /**
     * Members are added in the given order and the leader is not added for you. Seeds therefore
     * list the leader among the members when it belongs there, and can leave it out to build
     * broken data.
     */
    static TeamService.TeamData team(String id, String name, String leader, String... members) {
        TeamService.TeamData team = new TeamService.TeamData();
        team.id = id;
        team.name = name;
        team.leader = leader;
        team.members.addAll(Arrays.asList(members));
        return team;
    }

    static TeamService.InviteData invite(String target, String teamId, String inviter, long createdAt) {
        TeamService.InviteData invite = new TeamService.InviteData();
        invite.target = target;
        invite.teamId = teamId;
        invite.inviter = inviter;
        invite.createdAt = createdAt;
        return invite;
    }

    /** Writes team data into a save folder, as an earlier server left it. */
    static void seed(Path save, String dataName, TeamService.TeamData... teams) {
        // The store is named by dataName so tests can write data under legacy names; teams are
        // keyed by id, so a repeated id keeps the last team.
        TeamDataStore store = new TeamDataStore(dataName);
        for (TeamService.TeamData team : teams) {
            store.teams.put(team.id, team);
        }
        seed(save, store);
    }

    static void seed(Path save, TeamDataStore store) {
        MapStorage storage = new MapStorage(new SaveHandler(save.toFile()));
        storage.setData(store.mapName, store);
        // Marked dirty so that saveAllData writes it out.
        store.markDirty();
        storage.saveAllData();
    }

    static TeamDataStore readSaved(Path save) {
        // Loads a fresh MapStorage from the folder, so it sees only what was written to disk. It
        // always reads the current name "Team_Data", whatever name the data was seeded under.
        return (TeamDataStore) new MapStorage(new SaveHandler(save.toFile())).loadData(TeamDataStore.class, "Team_Data");
    }
}
