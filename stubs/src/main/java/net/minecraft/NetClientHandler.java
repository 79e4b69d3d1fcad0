// Stand-in of MITE's NetClientHandler: the local client's connection, joined to its player's
// NetServerHandler in the same JVM.
package net.minecraft;

public class NetClientHandler {
    private Minecraft mc;
    private final NetServerHandler server;

    public NetClientHandler(Minecraft mc, NetServerHandler server) {
        this.mc = mc;
        this.server = server;
        server.localClient = this;
    }

    public void addToSendQueue(Packet packet) {
        server.handleCustomPayload((Packet250CustomPayload) packet);
    }

    public void handleCustomPayload(Packet250CustomPayload packet) {
    }
}
