/*
 * Version 1 of the team API, which hands each query unchanged to the matching static method of
 * TeamService, so results and null handling are those of TeamService.
 */
package com.github.alrevan.team.api;

import com.github.alrevan.team.system.TeamService;

import net.minecraft.ServerPlayer;

public final class TeamApiV1Impl implements TeamApiV1 {
    @Override
    public int apiVersion() {
        // Fixed at 1 to match the V1 interface this class implements.
        return 1;
    }

    @Override
    public String getIdentityKey(ServerPlayer player) {
        return TeamService.getIdentityKey(player);
    }

    @Override
    public String getLeaderIdentityKey(ServerPlayer player) {
        return TeamService.getLeaderIdentityKey(player);
    }

    @Override
    public boolean isInTeam(ServerPlayer player) {
        return TeamService.isInTeam(player);
    }

    @Override
    public boolean isSameTeam(ServerPlayer left, ServerPlayer right) {
        return TeamService.isSameTeam(left, right);
    }
}
