/*
 * Resolves a display name for a name or stored key, trying three sources in turn. First comes the
 * spelling of a matching online player, then the first matching entry among the save's known
 * player files, and last the input unchanged. The save lookup matches names with the same
 * normalize rules as the online lookup. Errors while reading the save are logged and count as no
 * match.
 */
package com.github.alrevan.team.system;

import net.minecraft.IPlayerFileData;
import net.minecraft.ServerPlayer;
import net.minecraft.World;

import org.apache.logging.log4j.Logger;

final class TeamPlayerNameSupport {
	private TeamPlayerNameSupport() {
	}

	static String resolveDisplayName(World world, String nameOrKey,
			TeamInviteSupport.KeyNormalizer normalizer, Logger logger) {
		if (nameOrKey == null || nameOrKey.trim().isEmpty()) {
			return "";
		}
		ServerPlayer online = TeamPlayerLookupSupport.findOnlinePlayer(
				world, nameOrKey, normalizer);
		if (online != null) {
			return chooseDisplayName(nameOrKey, online.getEntityName(), "");
		}
		// This runs only when no online player matches, so online players never cause a save
		// lookup.
		String fromSave = resolveKnownPlayerNameFromSave(world, nameOrKey,
				normalizer, logger);
		return chooseDisplayName(nameOrKey, "", fromSave);
	}

	static String resolveKnownPlayerNameFromSave(World world, String name,
			TeamInviteSupport.KeyNormalizer normalizer, Logger logger) {
		if (world == null || name == null || name.trim().isEmpty()) {
			return "";
		}
		try {
			if (world.getSaveHandler() == null) {
				return "";
			}
			IPlayerFileData playerFileData = world.getSaveHandler().getSaveHandler();
			if (playerFileData == null) {
				return "";
			}
			String[] knownPlayers = playerFileData.getAvailablePlayerDat();
			return findKnownPlayerName(knownPlayers, name, normalizer);
		} catch (Exception ex) {
			if (logger != null) {
				logger.warn("Failed to resolve known player name from save", ex);
			}
			return "";
		}
	}

	static String findKnownPlayerName(String[] knownPlayers, String name,
			TeamInviteSupport.KeyNormalizer normalizer) {
		if (knownPlayers == null || knownPlayers.length == 0
				|| name == null || name.trim().isEmpty()) {
			return "";
		}
		String targetKey = normalize(name, normalizer);
		for (String knownPlayer : knownPlayers) {
			// Null or empty entries are skipped, so they can never be returned as a match.
			if (knownPlayer == null || knownPlayer.length() == 0) {
				continue;
			}
			String knownKey = normalize(knownPlayer, normalizer);
			if (knownKey.equals(targetKey)) {
				return knownPlayer;
			}
		}
		return "";
	}

	/**
	 * For example, ("abc", "", "Abc") returns "Abc", and ("abc", "ABC", "Abc") returns "ABC". When
	 * both names are empty it returns "abc", and a null original gives "".
	 */
	static String chooseDisplayName(String originalNameOrKey, String onlineName,
			String knownSaveName) {
		if (onlineName != null && onlineName.length() > 0) {
			return onlineName;
		}
		if (knownSaveName != null && knownSaveName.length() > 0) {
			return knownSaveName;
		}
		return originalNameOrKey == null ? "" : originalNameOrKey;
	}

	private static String normalize(String value, TeamInviteSupport.KeyNormalizer normalizer) {
		if (normalizer == null) {
			return value == null ? "" : value.trim();
		}
		String normalized = normalizer.normalize(value);
		return normalized == null ? "" : normalized;
	}
}
