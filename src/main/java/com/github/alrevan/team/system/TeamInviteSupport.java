/*
 * Holds stateless helpers over the invite map, whose keys are "target|teamId", or just the target
 * when either part is empty. Every comparison passes both sides through normalize, which uses the
 * caller's KeyNormalizer or, when none is given, trims the value, and turns null into "". Expiry
 * is measured from createdAt against a TTL, and invites with createdAt of 0 or less never expire.
 * cleanupExpiredInvites, removeInvitesForTarget and findLatestValidInviteForTarget edit the map in
 * place while iterating it, using the iterator's remove.
 */
package com.github.alrevan.team.system;

import java.util.Iterator;
import java.util.Map;

final class TeamInviteSupport {

    /**
     * Should return the canonical form of a player key; a null result is treated as "".
     */
    interface KeyNormalizer {
        String normalize(String value);
    }

    private TeamInviteSupport() {
    }

    /**
     * Returns true if the map was changed. Along the way it drops null entries, fills in a missing
     * target from the key prefix, and drops the entry when that prefix is also empty.
     */
    static boolean cleanupExpiredInvites(Map<String, TeamService.InviteData> invites,
                                         long now,
                                         long ttlMillis,
                                         KeyNormalizer normalizer) {
        if (invites == null || invites.isEmpty()) {
            return false;
        }

        boolean changed = false;
        Iterator<Map.Entry<String, TeamService.InviteData>> it = invites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TeamService.InviteData> entry = it.next();
            TeamService.InviteData invite = entry.getValue();
            if (invite == null) {
                it.remove();
                changed = true;
                continue;
            }
            if ((invite.target == null || invite.target.length() == 0)) {
                String derivedTarget = extractTargetKey(entry.getKey(), normalizer);
                if (derivedTarget.length() == 0) {
                    it.remove();
                    changed = true;
                    continue;
                }
                invite.target = derivedTarget;
                changed = true;
            }
            // An unstamped invite is given the current time and skips the expiry check this pass;
            // this stamping alone does not set changed.
            if (invite.createdAt <= 0L) {
                invite.createdAt = now;
                continue;
            }
            if (isInviteExpired(invite, now, ttlMillis)) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Expiry is strict: with createdAt 1000 and TTL 500, now 1500 is still valid and 1501 is
     * expired. A null invite counts as expired.
     */
    static boolean isInviteExpired(TeamService.InviteData invite, long now, long ttlMillis) {
        if (invite == null) {
            return true;
        }
        if (invite.createdAt <= 0L) {
            return false;
        }
        return (now - invite.createdAt) > ttlMillis;
    }

    /**
     * With no normalizer, (" P1 ", " t1 ") gives "P1|t1"; a blank team id gives just "P1", and a
     * blank target gives "" whatever the team id is.
     */
    static String buildInviteMapKey(String targetKey, String teamId, KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        String normalizedTeam = teamId == null ? "" : teamId.trim();
        if (normalizedTarget.length() == 0 || normalizedTeam.length() == 0) {
            return normalizedTarget;
        }
        return normalizedTarget + '|' + normalizedTeam;
    }

    /**
     * Reverses buildInviteMapKey for the target part only: "p1|t1" gives normalized "p1", and a
     * key without '|' is normalized whole.
     */
    static String extractTargetKey(String inviteKey, KeyNormalizer normalizer) {
        if (inviteKey == null) {
            return "";
        }
        int delimiter = inviteKey.indexOf('|');
        if (delimiter < 0) {
            return normalize(inviteKey, normalizer);
        }
        return normalize(inviteKey.substring(0, delimiter), normalizer);
    }

    /**
     * Ignores expiry, so an expired invite still counts here.
     */
    static boolean hasAnyInviteForTarget(Map<String, TeamService.InviteData> invites, String targetKey, KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        if (normalizedTarget.length() == 0 || invites == null || invites.isEmpty()) {
            return false;
        }
        for (TeamService.InviteData invite : invites.values()) {
            if (invite == null) {
                continue;
            }
            if (normalizedTarget.equals(normalize(invite.target, normalizer))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts unexpired invites for the target across all teams, since each team id gives a
     * separate key.
     */
    static int countValidInvitesForTarget(Map<String, TeamService.InviteData> invites,
                                          String targetKey,
                                          long now,
                                          long ttlMillis,
                                          KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        if (normalizedTarget.length() == 0 || invites == null || invites.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (TeamService.InviteData invite : invites.values()) {
            if (invite == null || isInviteExpired(invite, now, ttlMillis)) {
                continue;
            }
            if (normalizedTarget.equals(normalize(invite.target, normalizer))) {
                count++;
            }
        }
        return count;
    }

    static boolean hasValidInviteFromTeam(Map<String, TeamService.InviteData> invites,
                                          String targetKey,
                                          String teamId,
                                          long now,
                                          long ttlMillis,
                                          KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        String normalizedTeam = teamId == null ? "" : teamId.trim();
        if (normalizedTarget.length() == 0 || normalizedTeam.length() == 0 || invites == null || invites.isEmpty()) {
            return false;
        }
        // Looks up by the exact rebuilt key, so the normalized team id must equal the one used
        // when the invite was stored.
        TeamService.InviteData invite = invites.get(buildInviteMapKey(normalizedTarget, normalizedTeam, normalizer));
        return invite != null && !isInviteExpired(invite, now, ttlMillis);
    }

    static void removeInviteByKey(Map<String, TeamService.InviteData> invites, String inviteKey) {
        if (invites == null || invites.isEmpty() || inviteKey == null || inviteKey.length() == 0) {
            return;
        }
        invites.remove(inviteKey);
    }

    static void removeInvitesForTarget(Map<String, TeamService.InviteData> invites, String targetKey, KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        if (normalizedTarget.length() == 0 || invites == null || invites.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, TeamService.InviteData>> it = invites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TeamService.InviteData> entry = it.next();
            TeamService.InviteData invite = entry.getValue();
            if (invite == null) {
                it.remove();
                continue;
            }
            if (normalizedTarget.equals(normalize(invite.target, normalizer))) {
                it.remove();
            }
        }
    }

    /**
     * Returns the unexpired invite for the target with the largest createdAt, optionally only
     * those from one inviter, or null. While scanning it removes null entries and the target's
     * expired invites from the map. On equal createdAt, the first one met in map order is kept.
     */
    static TeamService.InviteData findLatestValidInviteForTarget(Map<String, TeamService.InviteData> invites,
                                                                 String targetKey,
                                                                 String inviterKeyFilter,
                                                                 long now,
                                                                 long ttlMillis,
                                                                 KeyNormalizer normalizer) {
        String normalizedTarget = normalize(targetKey, normalizer);
        String inviterFilter = normalize(inviterKeyFilter, normalizer);
        if (normalizedTarget.length() == 0 || invites == null || invites.isEmpty()) {
            return null;
        }

        TeamService.InviteData selected = null;
        Iterator<Map.Entry<String, TeamService.InviteData>> it = invites.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TeamService.InviteData> entry = it.next();
            TeamService.InviteData invite = entry.getValue();
            if (invite == null) {
                it.remove();
                continue;
            }
            if (!normalizedTarget.equals(normalize(invite.target, normalizer))) {
                continue;
            }
            if (isInviteExpired(invite, now, ttlMillis)) {
                it.remove();
                continue;
            }
            // An empty inviter filter, including a null argument, accepts invites from any
            // inviter.
            if (inviterFilter.length() > 0 && !inviterFilter.equals(normalize(invite.inviter, normalizer))) {
                continue;
            }
            if (selected == null || invite.createdAt > selected.createdAt) {
                selected = invite;
            }
        }
        return selected;
    }

    /**
     * Without a normalizer only whitespace is trimmed, so keys that differ in case stay distinct.
     */
    private static String normalize(String value, KeyNormalizer normalizer) {
        if (normalizer == null) {
            return value == null ? "" : value.trim();
        }
        String normalized = normalizer.normalize(value);
        return normalized == null ? "" : normalized;
    }
}
