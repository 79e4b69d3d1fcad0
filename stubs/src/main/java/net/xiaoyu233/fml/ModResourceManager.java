// Stand-in of FishModLoader's ModResourceManager: the resource domains of the loaded mods.
package net.xiaoyu233.fml;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModResourceManager {
    private static final Set<String> DOMAINS = new LinkedHashSet<String>();

    public static void addResourcePackDomain(String domain) {
        DOMAINS.add(domain);
    }

    public static Set<String> getResourcePackDomains() {
        return Collections.unmodifiableSet(DOMAINS);
    }
}
