/*
 * Decides which online players get a team state update. The target set holds the player's key plus
 * every team member key, stored as given without normalizing. A player qualifies when their
 * normalized name is in that set.
 */
package com.github.alrevan.team.system;

import java.util.HashSet;
import java.util.Set;

final class TeamStateTargetSupport {
	private TeamStateTargetSupport() {
	}

	static Set<String> collectTargetKeys(String playerKey, Set<String> teamMembers) {
		Set<String> result = new HashSet<String>();
		if (playerKey == null || playerKey.length() == 0) {
			return result;
		}
		result.add(playerKey);
		if (teamMembers != null) {
			result.addAll(teamMembers);
		}
		return result;
	}

	static boolean shouldSyncToPlayer(Set<String> targetKeys, String onlineName,
			TeamInviteSupport.KeyNormalizer normalizer) {
		if (targetKeys == null || targetKeys.isEmpty()) {
			return false;
		}
		String onlineKey = normalize(onlineName, normalizer);
		// A blank online name never qualifies, even if a member entry in the set is empty.
		if (onlineKey.length() == 0) {
			return false;
		}
		return targetKeys.contains(onlineKey);
	}

	private static String normalize(String value, TeamInviteSupport.KeyNormalizer normalizer) {
		if (normalizer == null) {
			return value == null ? "" : value.trim();
		}
		String normalized = normalizer.normalize(value);
		return normalized == null ? "" : normalized;
	}
}
