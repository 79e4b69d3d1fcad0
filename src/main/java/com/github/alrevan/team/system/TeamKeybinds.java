/*
 * Adds the open-team-GUI key binding (default O) to the game settings' binding array at most once.
 * It checks by object identity, grows the array by one at the end, and then resets KeyBinding's
 * shared array and hash so the new binding is picked up.
 */
package com.github.alrevan.team.system;

import java.util.Arrays;

import net.minecraft.GameSettings;
import net.minecraft.KeyBinding;

import org.lwjgl.input.Keyboard;

public final class TeamKeybinds {

    public static final KeyBinding OPEN_TEAM_GUI = new KeyBinding("key.team.team_gui", Keyboard.KEY_O);

    private TeamKeybinds() {
    }

    public static void ensureRegistered(GameSettings settings) {
        // A null settings object or binding array is left untouched.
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
        // Needed after the array is replaced; without it the new binding would not be in the
        // shared key lookup.
        KeyBinding.resetKeyBindingArrayAndHash();
    }
}
