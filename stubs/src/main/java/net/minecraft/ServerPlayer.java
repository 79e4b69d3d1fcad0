// Stand-in of MITE's ServerPlayer: the server's side of a connected player.
package net.minecraft;

public class ServerPlayer extends EntityPlayer {
    public NetServerHandler playerNetServerHandler;

    public ServerPlayer(World world, String username) {
        super(world, username);
    }

    @Override
    public void sendPacket(Packet packet) {
        playerNetServerHandler.sendPacketToPlayer(packet);
    }

    public boolean canAttackPlayer(EntityPlayer attacker) {
        return true;
    }
}
