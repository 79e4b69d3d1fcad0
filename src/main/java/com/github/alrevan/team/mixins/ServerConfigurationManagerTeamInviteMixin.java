package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamService;

import net.minecraft.ServerConfigurationManager;
import net.minecraft.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerConfigurationManager.class)
public abstract class ServerConfigurationManagerTeamInviteMixin {
    @Inject(method = "playerLoggedIn", at = @At("TAIL"))
    private void team$notifyPendingInviteOnLogin(ServerPlayer player, CallbackInfo ci) {
        TeamService.onPlayerLoggedIn(player);
    }
}
