// Stand-in of MITE's WorldServer.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class WorldServer extends World {
    private final MinecraftServer mcServer;

    public WorldServer(MinecraftServer server, ISaveHandler saveHandler) {
        super(saveHandler);
        this.mcServer = server;
    }

    public MinecraftServer getMinecraftServer() {
        return mcServer;
    }
}
