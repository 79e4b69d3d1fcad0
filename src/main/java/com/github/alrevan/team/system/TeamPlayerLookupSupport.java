/*
 * Finds the online player whose name matches a given name by scanning the world's player list and
 * comparing keys from the normalizer, or trimmed names when no normalizer is given. It returns
 * null for missing or blank input, a blank key, or no match.
 */
package com.github.alrevan.team.system;

import java.util.Iterator;
import java.util.List;

import net.minecraft.ServerPlayer;
import net.minecraft.World;

final class TeamPlayerLookupSupport {
	private TeamPlayerLookupSupport() {
	}

	static ServerPlayer findOnlinePlayer(World world, String name,
			TeamInviteSupport.KeyNormalizer normalizer) {
		if (world == null || name == null || name.trim().isEmpty()) {
			return null;
		}
		String targetKey = normalize(name, normalizer);
		// A normalizer can turn a non-blank name into an empty key, so this stops it from matching
		// a player whose name also normalizes to empty.
		if (targetKey.length() == 0) {
			return null;
		}
		if (!(world.playerEntities instanceof List)) {
			return null;
		}
		Iterator<?> it = world.playerEntities.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!(obj instanceof ServerPlayer)) {
				continue;
			}
			ServerPlayer player = (ServerPlayer) obj;
			String onlineKey = normalize(player.getEntityName(), normalizer);
			if (targetKey.equals(onlineKey)) {
				return player;
			}
		}
		return null;
	}

	private static String normalize(String value, TeamInviteSupport.KeyNormalizer normalizer) {
		if (normalizer == null) {
			return value == null ? "" : value.trim();
		}
		String normalized = normalizer.normalize(value);
		return normalized == null ? "" : normalized;
	}
}
