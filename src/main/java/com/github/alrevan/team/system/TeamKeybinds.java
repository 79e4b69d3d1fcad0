package com.github.alrevan.team.system;

import java.util.Arrays;

import net.minecraft.GameSettings;
import net.minecraft.KeyBinding;

public final class TeamKeybinds {

    // Key code 24 is the O key.
    public static final KeyBinding OPEN_TEAM_GUI = new KeyBinding("key.team.team_gui", 24);

    private TeamKeybinds() {
    }

    public static void ensureRegistered(GameSettings settings) {
        if (settings == null || settings.keyBindings == null) {
            return;
        }
        for (int i = 0; i < settings.keyBindings.length; i++) {
            if (settings.keyBindings[i] == OPEN_TEAM_GUI) {
                return;
            }
        }
        KeyBinding[] copied = Arrays.copyOf(settings.keyBindings, settings.keyBindings.length + 1);
        copied[copied.length - 1] = OPEN_TEAM_GUI;
        settings.keyBindings = copied;
        KeyBinding.resetKeyBindingArrayAndHash();
    }
}
