package com.github.alrevan.team.mixins;

import com.github.alrevan.team.gui.GuiTeamMain;
import com.github.alrevan.team.system.TeamKeybinds;

import net.minecraft.EntityClientPlayerMP;
import net.minecraft.GuiScreen;
import net.minecraft.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftTeamHotkeyMixin {
    @Shadow
    public GuiScreen currentScreen;

    @Shadow
    public EntityClientPlayerMP thePlayer;

    @Shadow
    public abstract void displayGuiScreen(GuiScreen screen);

    @Inject(method = "runTick", at = @At("TAIL"))
    private void team$handleTeamHotkey(CallbackInfo ci) {
        if (currentScreen != null || thePlayer == null) {
            return;
        }
        if (TeamKeybinds.OPEN_TEAM_GUI.isPressed()) {
            displayGuiScreen(new GuiTeamMain(thePlayer));
        }
    }
}
