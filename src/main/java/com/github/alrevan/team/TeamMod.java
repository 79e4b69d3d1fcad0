/*
 * Registers the mod's resource domain and installs the version-1 team API at startup, so other
 * code can reach it through TeamApiProvider.
 */
package com.github.alrevan.team;

import com.github.alrevan.team.api.TeamApiProvider;
import com.github.alrevan.team.api.TeamApiV1Impl;

import net.fabricmc.api.ModInitializer;
import net.xiaoyu233.fml.ModResourceManager;

public class TeamMod implements ModInitializer {
    public static final String MOD_ID = "team";

    @Override
    public void onInitialize() {
        ModResourceManager.addResourcePackDomain(MOD_ID);
        TeamApiProvider.set(new TeamApiV1Impl());
    }
}
