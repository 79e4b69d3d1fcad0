/*
 * Moves team and invite data between runtime maps and a TeamDataStore, and clears runtime state.
 * Each copy direction replaces the destination's contents instead of merging them. Flushing to
 * disk happens only when asked and when map storage exists.
 */
package com.github.alrevan.team.system;

import java.util.Map;

import net.minecraft.World;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;

final class TeamStoreSupport {
	private TeamStoreSupport() {
	}

	/**
	 * A server world resolves to element 0 of its server's world array. Any other world, a missing
	 * server, or an empty array falls back to the given world.
	 */
	static World resolveStorageWorld(World world) {
		if (!(world instanceof WorldServer)) {
			return world;
		}
		MinecraftServer server = ((WorldServer) world).getMinecraftServer();
		if (server == null || server.worldServers == null || server.worldServers.length == 0) {
			return world;
		}
		WorldServer overworld = server.worldServers[0];
		return overworld != null ? overworld : world;
	}

	static TeamDataStore resolveStore(World world) {
		return TeamDataStore.getOrCreate(world);
	}

	static void clearRuntimeState(
			Map<String, TeamService.TeamData> teams,
			Map<String, String> playerToTeam,
			Map<String, TeamService.InviteData> invites,
			Map<String, Long> lastQueryAt,
			Map<String, Long> lastInviteAt,
			Map<String, Long> lastStatePushAt) {
		teams.clear();
		playerToTeam.clear();
		invites.clear();
		lastQueryAt.clear();
		lastInviteAt.clear();
		lastStatePushAt.clear();
	}

	static void copyRuntimeToStore(
			TeamDataStore store,
			Map<String, TeamService.TeamData> teams,
			Map<String, TeamService.InviteData> invites) {
		if (store == null) {
			return;
		}
		store.teams.clear();
		// putAll copies references, so afterwards the store and the runtime maps hold the same
		// TeamData and InviteData objects.
		store.teams.putAll(teams);
		store.invites.clear();
		store.invites.putAll(invites);
	}

	static void copyStoreToRuntime(
			TeamDataStore store,
			Map<String, TeamService.TeamData> teams,
			Map<String, TeamService.InviteData> invites) {
		// The runtime maps are cleared before the null check, so a missing store leaves them
		// empty.
		teams.clear();
		invites.clear();
		if (store == null) {
			return;
		}
		teams.putAll(store.teams);
		invites.putAll(store.invites);
	}

	static boolean flushIfRequested(World storageWorld, boolean flushNow) {
		if (!flushNow || storageWorld == null || storageWorld.mapStorage == null) {
			return false;
		}
		storageWorld.mapStorage.saveAllData();
		return true;
	}
}
