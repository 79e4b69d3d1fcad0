// Stand-in of MITE's StatCollector: the game's own texts only (assets/minecraft/lang), as on a
// server; an unknown key comes back as it is.
package net.minecraft;

import java.util.Collections;

public class StatCollector {
    public static String translateToLocal(String key) {
        return I18n.translate(key, Collections.singletonList("minecraft"));
    }

    public static String translateToLocalFormatted(String key, Object... args) {
        String translated = translateToLocal(key);
        return translated.equals(key) ? key : String.format(translated, args);
    }
}
