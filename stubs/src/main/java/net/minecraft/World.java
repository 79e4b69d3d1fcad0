// Stand-in of MITE's World: its players, its map storage and its save handler.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class World {
    public List playerEntities = new ArrayList();
    public MapStorage mapStorage;
    protected final ISaveHandler saveHandler;

    protected World(ISaveHandler saveHandler) {
        this.saveHandler = saveHandler;
        this.mapStorage = new MapStorage(saveHandler);
    }

    public ISaveHandler getSaveHandler() {
        return saveHandler;
    }
}
