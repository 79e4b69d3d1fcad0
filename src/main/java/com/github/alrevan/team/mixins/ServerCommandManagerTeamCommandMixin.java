package com.github.alrevan.team.mixins;

import com.github.alrevan.team.command.CommandTeamLeader;
import com.github.alrevan.team.command.CommandTeamList;

import java.util.WeakHashMap;

import net.minecraft.CommandHandler;
import net.minecraft.ServerCommandManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommandManager.class)
public abstract class ServerCommandManagerTeamCommandMixin {
    @Unique
    private static final WeakHashMap<CommandHandler, Boolean> TEAM$REGISTERED = new WeakHashMap<CommandHandler, Boolean>();

    @Inject(method = "<init>", at = @At("TAIL"))
    private void team$registerCommands(CallbackInfo ci) {
        CommandHandler commandHandler = (CommandHandler) (Object) this;
        synchronized (TEAM$REGISTERED) {
            if (TEAM$REGISTERED.containsKey(commandHandler)) {
                return;
            }
            TEAM$REGISTERED.put(commandHandler, Boolean.TRUE);
        }
        commandHandler.registerCommand(new CommandTeamList());
        commandHandler.registerCommand(new CommandTeamLeader());
    }
}
