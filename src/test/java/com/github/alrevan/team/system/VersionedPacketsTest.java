package com.github.alrevan.team.system;

import static com.github.alrevan.team.system.TeamHost.assertShows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in its own JVM, started with -Dteam.writeVersionedPackets=true (see pom.xml). */
class VersionedPacketsTest {
    @Test
    void versionedHeadersAreWrittenAndReadOnBothSides(@TempDir Path save) throws Exception {
        assertArrayEquals(new byte[] {0x54, 1, 10}, TeamSync.createSimpleActionPacket(TeamSync.ACTION_QUERY_STATE).data);
        // The whole exchange runs under the versioned-packet property, so both the client screen
        // and the server handle the new headers. The screen must then show the created team and
        // its invite button.
        assertShows(new TeamHost(save).run("login Alice", "key O", "click Create team", "type Red", "click Create", "screen"),
                "[Alice] Team Red created.", "  Team: Red", "  [Invite player]");
    }
}
