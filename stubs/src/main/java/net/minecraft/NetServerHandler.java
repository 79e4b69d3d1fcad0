// Stand-in of MITE's NetServerHandler: a player's connection on the server. Packets for the
// local client are handed to its NetClientHandler; for a remote player they are printed.
package net.minecraft;

public class NetServerHandler {
    public ServerPlayer playerEntity;
    NetClientHandler localClient;

    public NetServerHandler(ServerPlayer player) {
        this.playerEntity = player;
        player.playerNetServerHandler = this;
    }

    public void sendPacketToPlayer(Packet packet) {
        Packet250CustomPayload payload = (Packet250CustomPayload) packet;
        if (localClient != null) {
            localClient.handleCustomPayload(payload);
        } else {
            System.out.println("[" + playerEntity.getEntityName() + "] <packet " + payload.channel + ", " + payload.length + " bytes>");
        }
    }

    public void handleCustomPayload(Packet250CustomPayload packet) {
    }
}
