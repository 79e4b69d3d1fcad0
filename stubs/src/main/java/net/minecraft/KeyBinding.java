// Stand-in of MITE's KeyBinding: presses counted per key code until isPressed() takes them.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyBinding {
    public static List keybindArray = new ArrayList();
    private static final Map<Integer, KeyBinding> hash = new HashMap<Integer, KeyBinding>();

    public String keyDescription;
    public int keyCode;
    private int pressTime;

    public KeyBinding(String description, int keyCode) {
        this.keyDescription = description;
        this.keyCode = keyCode;
        keybindArray.add(this);
        hash.put(keyCode, this);
    }

    public static void onTick(int keyCode) {
        KeyBinding binding = hash.get(keyCode);
        if (binding != null) {
            binding.pressTime++;
        }
    }

    public boolean isPressed() {
        if (pressTime == 0) {
            return false;
        }
        pressTime--;
        return true;
    }

    public static void resetKeyBindingArrayAndHash() {
        hash.clear();
        for (Object binding : keybindArray) {
            hash.put(((KeyBinding) binding).keyCode, (KeyBinding) binding);
        }
    }
}
