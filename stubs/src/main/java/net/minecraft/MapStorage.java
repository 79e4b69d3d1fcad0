// Stand-in of MITE's MapStorage: keeps each WorldSavedData by name and writes it to the save
// folder's data/NAME.dat (Java serialization of its NBT) when it is dirty.
package net.minecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MapStorage {
    private final ISaveHandler saveHandler;
    private final Map<String, WorldSavedData> loadedDataMap = new HashMap<String, WorldSavedData>();

    public MapStorage(ISaveHandler saveHandler) {
        this.saveHandler = saveHandler;
    }

    public WorldSavedData loadData(Class dataClass, String name) {
        WorldSavedData data = loadedDataMap.get(name);
        File file = saveHandler.getMapFileFromName(name);
        if (data != null || !file.exists()) {
            return data;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            data = (WorldSavedData) dataClass.getConstructor(String.class).newInstance(name);
            data.readFromNBT((NBTTagCompound) in.readObject());
        } catch (Exception ex) {
            // A failed read throws here, while Minecraft's MapStorage prints the error and goes
            // on.
            throw new IllegalStateException("Cannot read " + file, ex);
        }
        loadedDataMap.put(name, data);
        return data;
    }

    public void setData(String name, WorldSavedData data) {
        // Null data is not checked here, while Minecraft's setData throws on null.
        loadedDataMap.put(name, data);
    }

    public void saveAllData() {
        for (WorldSavedData data : loadedDataMap.values()) {
            if (!data.isDirty()) {
                continue;
            }
            NBTTagCompound nbt = new NBTTagCompound();
            data.writeToNBT(nbt);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveHandler.getMapFileFromName(data.mapName)))) {
                out.writeObject(nbt);
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot write " + data.mapName, ex);
            }
            data.setDirty(false);
        }
    }
}
