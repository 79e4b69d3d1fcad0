/*
 * Contract for the versioned team API: identity keys, leader lookup and team membership checks for
 * server players.
 */
package com.github.alrevan.team.api;

import net.minecraft.ServerPlayer;

public interface TeamApiV1 {
    int apiVersion();

    String getIdentityKey(ServerPlayer player);

    String getLeaderIdentityKey(ServerPlayer player);

    boolean isInTeam(ServerPlayer player);

    boolean isSameTeam(ServerPlayer left, ServerPlayer right);
}
