/*
 * Tracks the last time each key was used in a map the caller owns; a key is cooling down while now
 * minus its stored time is less than cooldownMillis.
 */
package com.github.alrevan.team.system;

import java.util.Map;

/**
 * 通用冷却辅助工具。
 * <p>
 * 该方法不关心冷却键代表“玩家建队”还是其他语义，
 * 只负责把“是否在冷却中 + 是否成功占用冷却”这套逻辑收敛到一个地方。
 */
final class TeamCooldownSupport {

    private TeamCooldownSupport() {
    }

    static boolean isWithinCooldown(Map<String, Long> cooldownByKey, String actorKey, long nowMillis, long cooldownMillis) {
        if (cooldownByKey == null || actorKey == null || actorKey.length() == 0) {
            return false;
        }
        Long lastAt = cooldownByKey.get(actorKey);
        return lastAt != null && (nowMillis - lastAt) < cooldownMillis;
    }

    /**
     * Returns true (blocked) and leaves the map alone while cooling down; otherwise it records now
     * and returns false. Example: with cooldown 1000 and stored 5000, a call at 5999 returns true,
     * and a call at 6000 returns false and stores 6000. A null map or blank key returns false and
     * records nothing.
     */
    static boolean checkAndUpdateCooldown(Map<String, Long> cooldownByKey, String actorKey, long nowMillis, long cooldownMillis) {
        if (cooldownByKey == null || actorKey == null || actorKey.length() == 0) {
            return false;
        }
        if (isWithinCooldown(cooldownByKey, actorKey, nowMillis, cooldownMillis)) {
            return true;
        }
        cooldownByKey.put(actorKey, nowMillis);
        return false;
    }
}
