package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamKeybinds;

import net.minecraft.GameSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameSettings.class)
public abstract class GameSettingsTeamKeybindMixin {
    @Inject(method = "initKeybindings", at = @At("TAIL"), require = 0)
    private void team$registerTeamKeybind(CallbackInfo ci) {
        TeamKeybinds.ensureRegistered((GameSettings) (Object) this);
    }
}
