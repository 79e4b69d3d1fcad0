// Stand-in of MITE's client I18n: translates from assets/DOMAIN/lang/en_US.lang of the game
// ("minecraft") and of each domain added to ModResourceManager; an unknown key stays as it is.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xiaoyu233.fml.ModResourceManager;

public class I18n {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<String, Map<String, String>>();

    public static String getString(String key) {
        List<String> domains = new ArrayList<String>(ModResourceManager.getResourcePackDomains());
        domains.add(0, "minecraft");
        return translate(key, domains);
    }

    public static String getStringParams(String key, Object... params) {
        // A bad format string throws here, while Minecraft returns a format-error text instead.
        return String.format(getString(key), params);
    }

    static synchronized String translate(String key, List<String> domains) {
        for (String domain : domains) {
            if (!LANGUAGES.containsKey(domain)) {
                LANGUAGES.put(domain, readLanguage(domain));
            }
            String value = LANGUAGES.get(domain).get(key);
            if (value != null) {
                return value;
            }
        }
        return key;
    }

    private static Map<String, String> readLanguage(String domain) {
        Map<String, String> entries = new HashMap<String, String>();
        // Only en_US is read here whatever language is chosen, while Minecraft reads the selected
        // language and falls back to en_US.
        InputStream stream = I18n.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang");
        if (stream == null) {
            return entries;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int separator = line.indexOf('=');
                if (separator > 0 && !line.startsWith("#")) {
                    entries.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return entries;
    }
}
