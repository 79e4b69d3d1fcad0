// Stand-in of MITE's EntityClientPlayerMP: the local client's player; its packets go to the server.
package net.minecraft;

public class EntityClientPlayerMP extends EntityPlayer {
    public NetClientHandler sendQueue;

    public EntityClientPlayerMP(String username, NetClientHandler sendQueue) {
        super(null, username);
        this.sendQueue = sendQueue;
    }

    @Override
    public void sendPacket(Packet packet) {
        sendQueue.addToSendQueue(packet);
    }
}
