package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamService;

import net.minecraft.EntityPlayer;
import net.minecraft.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerTeamFriendlyFireMixin {
    @Inject(method = "canAttackPlayer", at = @At("HEAD"), cancellable = true)
    private void team$blockFriendlyFire(EntityPlayer attacker, CallbackInfoReturnable<Boolean> cir) {
        if (!(attacker instanceof ServerPlayer)) {
            return;
        }
        if (TeamService.isSameTeam((ServerPlayer) (Object) this, (ServerPlayer) attacker)) {
            cir.setReturnValue(false);
        }
    }
}
