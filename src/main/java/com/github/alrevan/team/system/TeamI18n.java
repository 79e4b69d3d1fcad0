/*
 * Translates keys through the game's StatCollector and falls back to a bundled en_US language file
 * from the classpath. That fallback is used when the game returns null, returns the key unchanged,
 * or throws. The fallback map is loaded once when the class is initialized; if the file is missing
 * or can't be read, the map is empty or partial and the key itself is returned.
 */
package com.github.alrevan.team.system;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.StatCollector;

public final class TeamI18n {

    private static final String FALLBACK_LANGUAGE = "en_US";
    private static final String LANG_RESOURCE_ROOT = "/assets/team/lang/";
    /**
     * Matches numeric placeholders such as "%d", "%.2f" or "%1$.2f"; the replacement "%$1s" keeps
     * any position, giving "%s", "%s" and "%1$s".
     */
    private static final Pattern NUMERIC_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d\\.]*[df]");
    /**
     * Declared after NUMERIC_FORMAT_PATTERN on purpose: static fields initialize in order, and the
     * loader below uses the pattern.
     */
    private static final Map<String, String> FALLBACK_TRANSLATIONS = loadFallbackTranslations(FALLBACK_LANGUAGE);

    private TeamI18n() {
    }

    public static String tr(String key) {
        try {
            String translated = StatCollector.translateToLocal(key);
            // An untranslated key comes back unchanged from StatCollector, so equality with the
            // key is the "missing" signal.
            return isTranslated(key, translated) ? translated : fallback(key);
        } catch (Throwable ignored) {
            return fallback(key);
        }
    }

    public static String trf(String key, Object... args) {
        try {
            String translated = StatCollector.translateToLocalFormatted(key, args);
            if (isTranslated(key, translated)) {
                return translated;
            }
        } catch (Throwable ignored) {
        }

        // Fallback patterns have only %s placeholders after loading, so any argument type formats
        // without a conversion error.
        String pattern = fallback(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException ignored) {
            // Bad placeholders or too few arguments end here instead of throwing to the caller,
            // and the raw pattern is shown.
            return "Format error: " + pattern;
        }
    }

    static String fallback(String key) {
        String translated = FALLBACK_TRANSLATIONS.get(key);
        return translated != null ? translated : key;
    }

    private static boolean isTranslated(String key, String translated) {
        return translated != null && !translated.equals(key);
    }

    private static Map<String, String> loadFallbackTranslations(String language) {
        Map<String, String> result = new HashMap<String, String>();
        InputStream stream = TeamI18n.class.getResourceAsStream(LANG_RESOURCE_ROOT + language + ".lang");
        if (stream == null) {
            return result;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0 || line.charAt(0) == '#') {
                        continue;
                    }
                    int separator = line.indexOf('=');
                    // Lines with no '=' or an empty key (separator at 0) are skipped; the key is
                    // not trimmed, and a repeated key keeps its last value.
                    if (separator <= 0) {
                        continue;
                    }
                    // Numeric placeholders become %s so String.format accepts any argument type.
                    String value = NUMERIC_FORMAT_PATTERN.matcher(line.substring(separator + 1)).replaceAll("%$1s");
                    result.put(line.substring(0, separator), value);
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
