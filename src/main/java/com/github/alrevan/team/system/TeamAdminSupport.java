/*
 * Answers admin team commands without changing anything, reading a map of team data: it matches
 * team names case-insensitively, checks whether a name is taken, validates leader changes, and
 * builds sorted lists for display. prepareLeaderChange chains findTeamsByName and
 * findTeamMemberKey and returns a LeaderChangePlan, so the caller applies the change and reports
 * messageKey with messageArgs. The display builders turn stored keys into names through a
 * caller-supplied NameResolver and use the raw keys when no resolver is given.
 */
package com.github.alrevan.team.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.World;

final class TeamAdminSupport {

    /**
     * Outcome of a leader-change check. FAIL and NOOP carry only a translation key and its
     * arguments, while READY carries only the team and both leader keys; the fields a state does
     * not use are null.
     */
    static final class LeaderChangePlan {
        enum State {
            READY,
            NOOP,
            FAIL
        }

        final State state;
        final String messageKey;
        final Object[] messageArgs;
        final TeamService.TeamData team;
        final String oldLeaderKey;
        final String newLeaderKey;

        private LeaderChangePlan(State state, String messageKey, Object[] messageArgs, TeamService.TeamData team, String oldLeaderKey, String newLeaderKey) {
            this.state = state;
            this.messageKey = messageKey;
            // A null argument array becomes an empty one, so messageArgs is never null, even for
            // READY plans.
            this.messageArgs = messageArgs == null ? new Object[0] : messageArgs;
            this.team = team;
            this.oldLeaderKey = oldLeaderKey;
            this.newLeaderKey = newLeaderKey;
        }

        static LeaderChangePlan fail(String messageKey, Object... messageArgs) {
            return new LeaderChangePlan(State.FAIL, messageKey, messageArgs, null, null, null);
        }

        static LeaderChangePlan noop(String messageKey, Object... messageArgs) {
            return new LeaderChangePlan(State.NOOP, messageKey, messageArgs, null, null, null);
        }

        /**
         * oldLeaderKey is whatever team.leader held when the plan was made, so it may be null or
         * blank.
         */
        static LeaderChangePlan ready(TeamService.TeamData team, String oldLeaderKey, String newLeaderKey) {
            return new LeaderChangePlan(State.READY, null, null, team, oldLeaderKey, newLeaderKey);
        }
    }

    interface NameResolver {
        String resolve(World world, String keyOrName);
    }

    private TeamAdminSupport() {
    }

    /**
     * Compares the trimmed input with each stored name using equalsIgnoreCase, but stored names
     * are not trimmed, so a stored " Red" does not match "red". It returns every match because
     * names may repeat. Blank input or an empty map gives the immutable empty list; otherwise the
     * result is a new ArrayList, which may also be empty.
     */
    static List<TeamService.TeamData> findTeamsByName(Map<String, TeamService.TeamData> teams, String teamName) {
        if (teamName == null || teamName.trim().isEmpty() || teams == null || teams.isEmpty()) {
            return Collections.emptyList();
        }
        String target = teamName.trim();
        List<TeamService.TeamData> matched = new ArrayList<>();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null || team.name == null) {
                continue;
            }
            if (team.name.equalsIgnoreCase(target)) {
                matched.add(team);
            }
        }
        return matched;
    }

    /**
     * Ignores teams with no id or an empty name. excludeTeamId lets a team's own current name not
     * count against it. Example: teams {A: "Red"} with desiredName " red " gives true when
     * excludeTeamId is null and false when it is "A".
     */
    static boolean isTeamNameTaken(Map<String, TeamService.TeamData> teams, String desiredName, String excludeTeamId) {
        if (desiredName == null || desiredName.trim().isEmpty() || teams == null || teams.isEmpty()) {
            return false;
        }
        String target = desiredName.trim();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null) {
                continue;
            }
            if (team.id == null || team.name == null || team.name.length() == 0) {
                continue;
            }
            if (excludeTeamId != null && excludeTeamId.equals(team.id)) {
                continue;
            }
            if (team.name.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order (blank inputs, team lookup, membership, already leader) and the
     * first failure decides the result. For an ambiguous name the arguments are the count and then
     * the input, so teams "Red" and "red" queried as "red" give (2, "red").
     */
    static LeaderChangePlan prepareLeaderChange(Map<String, TeamService.TeamData> teams, String inputTeamName, String inputNewLeaderName) {
        if (inputTeamName == null || inputTeamName.trim().isEmpty()) {
            return LeaderChangePlan.fail("team.admin.change_leader.team_name_empty");
        }
        if (inputNewLeaderName == null || inputNewLeaderName.trim().isEmpty()) {
            return LeaderChangePlan.fail("team.admin.change_leader.new_leader_empty");
        }

        List<TeamService.TeamData> matched = findTeamsByName(teams, inputTeamName);
        if (matched.isEmpty()) {
            return LeaderChangePlan.fail("team.admin.change_leader.team_not_found", inputTeamName);
        }
        if (matched.size() > 1) {
            return LeaderChangePlan.fail("team.admin.change_leader.team_ambiguous", matched.size(), inputTeamName);
        }

        TeamService.TeamData team = matched.get(0);
        // Members are matched case-insensitively, but the stored member key is returned, so the
        // plan carries the key exactly as stored.
        String newLeaderKey = findTeamMemberKey(team, inputNewLeaderName);
        if (newLeaderKey == null || newLeaderKey.length() == 0) {
            return LeaderChangePlan.fail("team.admin.change_leader.target_not_member", inputNewLeaderName);
        }
        if (newLeaderKey.equals(team.leader)) {
            return LeaderChangePlan.noop("team.admin.change_leader.target_already_leader");
        }
        return LeaderChangePlan.ready(team, team.leader, newLeaderKey);
    }

    /**
     * Returns the first member whose trimmed, lowercased key equals the trimmed, lowercased input;
     * for example, input " Steve " matches member "steve". Returns null for a missing team or
     * member list, blank input, or no match.
     */
    static String findTeamMemberKey(TeamService.TeamData team, String inputName) {
        if (team == null || team.members == null || inputName == null || inputName.trim().isEmpty()) {
            return null;
        }
        String targetKey = normalizeKey(inputName);
        for (String memberKey : team.members) {
            if (memberKey == null) {
                continue;
            }
            if (normalizeKey(memberKey).equals(targetKey)) {
                return memberKey;
            }
        }
        return null;
    }

    private static String normalizeKey(String value) {
        // Locale.ROOT keeps lowercasing the same whatever the default locale is, for example
        // avoiding the Turkish dotless i.
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Skips teams with no id or name and counts 0 members when the list is null. If the resolver
     * returns null, that null becomes the leader name. Collections.sort is stable, so teams whose
     * names differ only in case keep their map iteration order.
     */
    static List<TeamService.AdminTeamView> buildAdminTeamViews(Map<String, TeamService.TeamData> teams, World world, NameResolver nameResolver) {
        if (teams == null || teams.isEmpty()) {
            return Collections.emptyList();
        }

        List<TeamService.AdminTeamView> result = new ArrayList<>();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null || team.id == null || team.name == null) {
                continue;
            }
            String leaderName = nameResolver == null ? team.leader : nameResolver.resolve(world, team.leader);
            result.add(new TeamService.AdminTeamView(team.id, team.name, leaderName, team.members == null ? 0 : team.members.size()));
        }
        Collections.sort(result, new Comparator<TeamService.AdminTeamView>() {
            @Override
            public int compare(TeamService.AdminTeamView first, TeamService.AdminTeamView second) {
                return first.teamName.compareToIgnoreCase(second.teamName);
            }
        });
        return result;
    }

    /**
     * Collects every non-empty team name, keeping duplicates, and sorts them case-insensitively.
     */
    static List<String> buildAdminTeamNames(Map<String, TeamService.TeamData> teams) {
        if (teams == null || teams.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null || team.name == null || team.name.length() == 0) {
                continue;
            }
            names.add(team.name);
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    static List<String> buildTeamMemberDisplayNames(Map<String, TeamService.TeamData> teams, String inputTeamName, World world, NameResolver nameResolver) {
        // Unless exactly one team matches, the list is empty; this is the same ambiguity rule
        // prepareLeaderChange uses. A key the resolver maps to null is shown as the raw key.
        List<TeamService.TeamData> matched = findTeamsByName(teams, inputTeamName);
        if (matched.size() != 1) {
            return Collections.emptyList();
        }

        TeamService.TeamData team = matched.get(0);
        if (team == null || team.members == null || team.members.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> memberNames = new ArrayList<>();
        for (String memberKey : team.members) {
            if (memberKey == null || memberKey.length() == 0) {
                continue;
            }
            String resolved = nameResolver == null ? memberKey : nameResolver.resolve(world, memberKey);
            memberNames.add(resolved == null ? memberKey : resolved);
        }
        Collections.sort(memberNames, String.CASE_INSENSITIVE_ORDER);
        return memberNames;
    }
}
