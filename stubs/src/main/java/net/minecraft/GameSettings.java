// Stand-in of MITE's GameSettings: the key bindings shown in Controls.
package net.minecraft;

public class GameSettings {
    public KeyBinding[] keyBindings;

    public GameSettings() {
        initKeybindings();
    }

    public void initKeybindings() {
        keyBindings = new KeyBinding[] {new KeyBinding("key.inventory", 18), new KeyBinding("key.chat", 20)};
    }
}
