/*
 * Repairs loaded team and invite maps in place through four ordered passes in selfHealDataState:
 * it normalizes team ids, members and leaders while merging teams that share an id; removes
 * players who appear in more than one team; rebuilds the player-to-team index; and filters and
 * deduplicates invites against that fresh index. The returned flag says whether anything was
 * altered. Key normalization and leader choice are passed in, so this class does not decide how
 * keys look or who leads.
 */
package com.github.alrevan.team.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 队伍数据修复辅助工具。
 * <p>
 * 说明：
 * • 负责把“损坏数据”收敛成当前可用的数据结构；
 * • 本类只做纯数据变换，不直接发包、不读写文件；
 * • 保存动作由调用方根据返回值决定何时触发。
 */
final class TeamDataRepairSupport {

    /**
     * 队长选择器：给定成员集合，返回稳定队长 key。
     */
    interface LeaderSelector {
        /**
         * Receives the team's live member set; chooseStableLeader turns a null result into "".
         */
        String selectLeader(Set<String> members);
    }

    private TeamDataRepairSupport() {
    }

    /**
     * 规范化邀请时间戳。
     * <p>
     * 为缺少 createdAt（值不大于 0）的邀请补写当前时间，避免它永不过期。
     */
    static void normalizeInviteTimestamps(Map<String, TeamService.InviteData> invites, long nowMillis) {
        // Skips invites with no target, leaving them untouched; a createdAt of 0 or below is
        // treated as missing.
        if (invites == null || invites.isEmpty()) {
            return;
        }
        for (TeamService.InviteData invite : invites.values()) {
            if (invite == null || invite.target == null || invite.target.length() == 0) {
                continue;
            }
            if (invite.createdAt <= 0L) {
                invite.createdAt = nowMillis;
            }
        }
    }

    /**
     * 重建“玩家 -> 队伍”索引。
     * <p>
     * 以队伍成员列表为准，先清空索引再重建。
     */
    static void rebuildPlayerTeamIndex(Map<String, TeamService.TeamData> teams, Map<String, String> playerToTeam) {
        // Clears the caller's index first, so players no longer in any team drop out. If a key is
        // listed in two teams, the team seen later in iteration wins.
        playerToTeam.clear();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null || team.id == null || team.members == null) {
                continue;
            }
            for (String member : team.members) {
                if (member == null || member.length() <= 0) {
                    continue;
                }
                playerToTeam.put(member, team.id);
            }
        }
    }

    /**
     * 将 team + invite 数据收敛成“当前可读写状态”。
     */
    static boolean selfHealDataState(Map<String, TeamService.TeamData> teams,
                                     Map<String, TeamService.InviteData> invites,
                                     Map<String, String> playerToTeam,
                                     TeamInviteSupport.KeyNormalizer normalizer,
                                     LeaderSelector leaderSelector) {
        boolean changed = false;

        // Step 1：先归一化 teams 主体字段（id/leader/members）。
        Map<String, TeamService.TeamData> normalizedTeams = new HashMap<>();
        // Step 1 fills a new map keyed by the cleaned id, so entries whose ids match after
        // trimming are merged. For example, map keys "t1" and " t1 " with null id fields both
        // become "t1".
        for (Map.Entry<String, TeamService.TeamData> entry : teams.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                changed = true;
                continue;
            }

            TeamService.TeamData team = entry.getValue();
            // A non-blank id field takes precedence; the map key is used only when the field is
            // blank.
            String safeTeamId = sanitizeTeamId(entry.getKey(), team.id);
            if (safeTeamId.length() == 0) {
                changed = true;
                continue;
            }
            if (team.id == null || !safeTeamId.equals(team.id)) {
                team.id = safeTeamId;
                changed = true;
            }
            if (team.name == null) {
                team.name = "";
                changed = true;
            }

            // Collecting into a HashSet drops duplicates that normalization creates, such as
            // "Steve" and "steve" under a lowercasing normalizer. A team with no usable members is
            // dropped entirely.
            Set<String> normalizedMembers = new HashSet<>();
            if (team.members != null) {
                for (String member : team.members) {
                    String memberKey = normalize(member, normalizer);
                    if (memberKey.length() == 0) {
                        changed = true;
                        continue;
                    }
                    normalizedMembers.add(memberKey);
                }
            } else {
                changed = true;
            }
            if (normalizedMembers.isEmpty()) {
                changed = true;
                continue;
            }
            // team.members is non-null here, because a null list yields an empty set and was
            // skipped above.
            if (!normalizedMembers.equals(team.members)) {
                // Clearing and refilling keeps the same collection object rather than assigning a
                // new one.
                team.members.clear();
                team.members.addAll(normalizedMembers);
                changed = true;
            }

            // A leader that is blank or not among the normalized members is replaced by the
            // selector's choice.
            String leaderKey = normalize(team.leader, normalizer);
            if (leaderKey.length() == 0 || !team.members.contains(leaderKey)) {
                leaderKey = chooseStableLeader(team.members, leaderSelector);
                changed = true;
            }
            if (!leaderKey.equals(team.leader)) {
                team.leader = leaderKey;
                changed = true;
            }

            // The first team stored under an id stays; later ones pour their members into it and
            // fill its name only when that name is empty. The first leader is kept unless it is
            // blank or not a member. The later team object is then discarded.
            TeamService.TeamData mergedTeam = normalizedTeams.get(safeTeamId);
            if (mergedTeam == null) {
                normalizedTeams.put(safeTeamId, team);
                continue;
            }

            // 同 id 冲突时，按“合并队伍 + 保留 leader 语义”收敛。
            mergedTeam.members.addAll(team.members);
            if (mergedTeam.name.length() == 0 && team.name.length() > 0) {
                mergedTeam.name = team.name;
            }
            if (mergedTeam.leader == null
                    || mergedTeam.leader.length() == 0
                    || !mergedTeam.members.contains(mergedTeam.leader)) {
                mergedTeam.leader = team.leader;
            }
            changed = true;
        }
        // Refills the caller's map instead of replacing it, so outside references see the repaired
        // teams.
        teams.clear();
        teams.putAll(normalizedTeams);

        // Step 2：跨队去重，保证“一个玩家最多在一个队伍”。
        List<String> sortedTeamIds = new ArrayList<>(teams.keySet());
        Collections.sort(sortedTeamIds, String.CASE_INSENSITIVE_ORDER);

        Map<String, String> memberOwner = new HashMap<>();
        List<String> emptyTeamIds = new ArrayList<>();
        for (String teamId : sortedTeamIds) {
            TeamService.TeamData team = teams.get(teamId);
            if (team == null || team.members == null) {
                emptyTeamIds.add(teamId);
                changed = true;
                continue;
            }

            // Iterates a copy so removing members from team.members does not break the loop.
            Set<String> snapshot = new HashSet<>(team.members);
            for (String member : snapshot) {
                String ownerTeamId = memberOwner.get(member);
                if (ownerTeamId == null) {
                    memberOwner.put(member, teamId);
                    continue;
                }
                if (!ownerTeamId.equals(teamId)) {
                    team.members.remove(member);
                    changed = true;
                }
            }

            // Teams emptied by deduplication are removed after the loop; a team that lost its
            // leader gets a new one from the selector.
            if (team.members.isEmpty()) {
                emptyTeamIds.add(teamId);
                changed = true;
                continue;
            }
            if (team.leader == null || !team.members.contains(team.leader)) {
                team.leader = chooseStableLeader(team.members, leaderSelector);
                changed = true;
            }
        }

        for (String emptyTeamId : emptyTeamIds) {
            teams.remove(emptyTeamId);
        }

        // Step 3：重建玩家索引。
        playerToTeam.clear();
        for (TeamService.TeamData team : teams.values()) {
            if (team == null || team.id == null || team.members == null) {
                changed = true;
                continue;
            }
            for (String member : team.members) {
                if (member == null || member.length() == 0) {
                    changed = true;
                    continue;
                }
                playerToTeam.put(member, team.id);
            }
        }

        // Step 4：归一化邀请，过滤无效邀请，并保留“同 target+teamId 创建时间最新的一条”。
        Map<String, TeamService.InviteData> normalizedInvites = new HashMap<>();
        for (Map.Entry<String, TeamService.InviteData> entry : invites.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                changed = true;
                continue;
            }

            TeamService.InviteData invite = entry.getValue();
            String targetKey = normalize(invite.target, normalizer);
            if (targetKey.length() == 0) {
                // When the target field is blank, the target is recovered from the invite's map
                // key.
                targetKey = TeamInviteSupport.extractTargetKey(entry.getKey(), normalizer);
            }
            // The team id is only trimmed, not normalized, because it must match the repaired
            // teams map keys exactly.
            String teamId = invite.teamId == null ? "" : invite.teamId.trim();
            String inviterKey = normalize(invite.inviter, normalizer);
            if (targetKey.length() == 0 || teamId.length() == 0 || inviterKey.length() == 0) {
                changed = true;
                continue;
            }
            // Drops invites to a team that no longer exists or to a player already in a team, as
            // shown by the index built in step 3.
            if (!teams.containsKey(teamId) || playerToTeam.containsKey(targetKey)) {
                changed = true;
                continue;
            }

            if (!targetKey.equals(invite.target)
                    || !teamId.equals(invite.teamId)
                    || !inviterKey.equals(invite.inviter)) {
                changed = true;
            }
            invite.target = targetKey;
            invite.teamId = teamId;
            invite.inviter = inviterKey;

            // Duplicates share a map key; the newer createdAt wins and ties keep the first one
            // seen. Example: an existing createdAt of 100 is replaced by 200, while 200 against
            // 200 keeps the existing invite.
            String mapKey = TeamInviteSupport.buildInviteMapKey(targetKey, teamId, normalizer);
            TeamService.InviteData existing = normalizedInvites.get(mapKey);
            if (existing == null) {
                normalizedInvites.put(mapKey, invite);
                continue;
            }

            if (existing.createdAt >= invite.createdAt) {
                changed = true;
                continue;
            }

            changed = true;
            normalizedInvites.put(mapKey, invite);
        }
        invites.clear();
        invites.putAll(normalizedInvites);

        return changed;
    }

    /**
     * With no selector the leader becomes "", which is not a member key.
     */
    private static String chooseStableLeader(Set<String> members, LeaderSelector leaderSelector) {
        if (leaderSelector == null) {
            return "";
        }
        String result = leaderSelector.selectLeader(members);
        return result == null ? "" : result;
    }

    private static String sanitizeTeamId(String mapKey, String fieldTeamId) {
        String safeTeamId = fieldTeamId == null ? "" : fieldTeamId.trim();
        if (safeTeamId.length() <= 0) {
            safeTeamId = mapKey == null ? "" : mapKey.trim();
        }
        return safeTeamId;
    }

    /**
     * With no normalizer only trimming is applied; a null result from a normalizer becomes "".
     */
    private static String normalize(String value, TeamInviteSupport.KeyNormalizer normalizer) {
        if (normalizer == null) {
            return value == null ? "" : value.trim();
        }
        String normalized = normalizer.normalize(value);
        return normalized == null ? "" : normalized;
    }
}
