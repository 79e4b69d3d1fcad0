package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamService;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTeamSaveMixin {
    @Inject(method = "stopServer", at = @At("HEAD"))
    private void team$flushTeamDataOnStop(CallbackInfo ci) {
        TeamService.flushOnServerStop((MinecraftServer) (Object) this);
    }
}
