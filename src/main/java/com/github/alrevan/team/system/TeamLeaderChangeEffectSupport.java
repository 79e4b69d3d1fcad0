/*
 * Applies the side effects of a leader change through caller-supplied callbacks, in a fixed order.
 * The new leader is notified first, then the old leader is told the new leader's display name,
 * then the team state is broadcast to the old leader and then to the new one. Keys are trimmed,
 * and an empty key skips every callback for that side.
 */
package com.github.alrevan.team.system;

final class TeamLeaderChangeEffectSupport {

    interface LeaderChangeCallbacks {
        void notifyNewLeader(String leaderKey);

        void notifyOldLeader(String oldLeaderKey, String newLeaderDisplayName);

        void broadcastTeamState(String playerKey);
    }

    private TeamLeaderChangeEffectSupport() {
    }

    static void applyEffects(String oldLeaderKey,
                             String newLeaderKey,
                             String newLeaderDisplayName,
                             LeaderChangeCallbacks callbacks) {
        if (callbacks == null) {
            return;
        }

        String oldKey = normalize(oldLeaderKey);
        String newKey = normalize(newLeaderKey);
        // A null display name is passed as "", so notifyOldLeader never gets null.
        String displayName = newLeaderDisplayName == null ? "" : newLeaderDisplayName;

        if (newKey.length() > 0) {
            callbacks.notifyNewLeader(newKey);
        }
        if (oldKey.length() > 0) {
            callbacks.notifyOldLeader(oldKey, displayName);
        }
        // When the old and new keys are equal, that player gets both notifications and two
        // broadcasts.
        if (oldKey.length() > 0) {
            callbacks.broadcastTeamState(oldKey);
        }
        if (newKey.length() > 0) {
            callbacks.broadcastTeamState(newKey);
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
