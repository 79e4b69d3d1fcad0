// Stand-in of MITE's NBTTagCompound: named strings, longs and tags.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    private final Map<String, Object> tagMap = new HashMap<String, Object>();

    public void setString(String key, String value) {
        tagMap.put(key, value);
    }

    public void setLong(String key, long value) {
        tagMap.put(key, value);
    }

    public void setTag(String key, NBTBase tag) {
        tagMap.put(key, tag);
    }

    /**
     * A key that holds a value of another type gives the default in this stub and its two
     * siblings, unlike the game's compound, which throws a ReportedException on the failed cast.
     */
    public String getString(String key) {
        Object value = tagMap.get(key);
        return value instanceof String ? (String) value : "";
    }

    public long getLong(String key) {
        Object value = tagMap.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public NBTTagList getTagList(String key) {
        Object value = tagMap.get(key);
        return value instanceof NBTTagList ? (NBTTagList) value : new NBTTagList();
    }
}
