/*
 * Decides what to do about invites when a player logs in and returns that choice as a plan for the
 * caller to carry out. A player who already has a team and any invite, even an expired one, gets
 * REMOVE_ALL_FOR_MEMBER. Otherwise the newest valid invite is looked up; a missing team yields
 * REMOVE_STALE_INVITE with that invite's map key, and an existing team yields NOTIFY_INVITE.
 * Planning is not read-only, because that lookup removes null and expired invites for the player
 * from the map.
 */
package com.github.alrevan.team.system;

import java.util.Map;

final class TeamLoginInviteSupport {

    enum Action {
        NONE,
        REMOVE_ALL_FOR_MEMBER,
        REMOVE_STALE_INVITE,
        NOTIFY_INVITE
    }

    /**
     * Each plan field is "" instead of null, and only the field that belongs to its action is
     * filled in.
     */
    static final class LoginInvitePlan {
        final Action action;
        final String inviteMapKey;
        final String inviterKey;
        final String teamName;

        private LoginInvitePlan(Action action, String inviteMapKey, String inviterKey, String teamName) {
            this.action = action;
            this.inviteMapKey = inviteMapKey == null ? "" : inviteMapKey;
            this.inviterKey = inviterKey == null ? "" : inviterKey;
            this.teamName = teamName == null ? "" : teamName;
        }

        static LoginInvitePlan none() {
            return new LoginInvitePlan(Action.NONE, "", "", "");
        }

        static LoginInvitePlan removeAllForMember() {
            return new LoginInvitePlan(Action.REMOVE_ALL_FOR_MEMBER, "", "", "");
        }

        static LoginInvitePlan removeStaleInvite(String inviteMapKey) {
            return new LoginInvitePlan(Action.REMOVE_STALE_INVITE, inviteMapKey, "", "");
        }

        static LoginInvitePlan notifyInvite(String inviterKey, String teamName) {
            return new LoginInvitePlan(Action.NOTIFY_INVITE, "", inviterKey, teamName);
        }
    }

    private TeamLoginInviteSupport() {
    }

    static LoginInvitePlan planForLogin(String playerKey,
                                        Map<String, String> playerToTeam,
                                        Map<String, TeamService.InviteData> invites,
                                        Map<String, TeamService.TeamData> teams,
                                        long now,
                                        long inviteTtlMillis,
                                        TeamInviteSupport.KeyNormalizer normalizer) {
        if (playerKey == null || playerKey.length() == 0) {
            return LoginInvitePlan.none();
        }

        // Team membership is checked with the raw player key, while the invite check normalizes
        // it, so both maps must agree on the key form.
        if (playerToTeam != null && playerToTeam.containsKey(playerKey)
                && TeamInviteSupport.hasAnyInviteForTarget(invites, playerKey, normalizer)) {
            return LoginInvitePlan.removeAllForMember();
        }

        // The empty inviter filter accepts invites from any inviter.
        TeamService.InviteData invite = TeamInviteSupport.findLatestValidInviteForTarget(
                invites,
                playerKey,
                "",
                now,
                inviteTtlMillis,
                normalizer
        );
        if (invite == null) {
            return LoginInvitePlan.none();
        }

        // A team id with no matching team means the invite points at a team that no longer exists,
        // so its key is rebuilt to remove it.
        TeamService.TeamData team = teams == null ? null : teams.get(invite.teamId);
        if (team == null) {
            String inviteMapKey = TeamInviteSupport.buildInviteMapKey(invite.target, invite.teamId, normalizer);
            return LoginInvitePlan.removeStaleInvite(inviteMapKey);
        }
        return LoginInvitePlan.notifyInvite(invite.inviter, team.name);
    }
}
