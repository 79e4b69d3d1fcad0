// Stand-in of MITE's EntityPlayer: a named player in a world; chat to it is printed as [Name] text.
package net.minecraft;

public abstract class EntityPlayer implements ICommandSender {
    public World worldObj;
    public String username;

    protected EntityPlayer(World world, String username) {
        this.worldObj = world;
        this.username = username;
    }

    public String getEntityName() {
        return username;
    }

    public abstract void sendPacket(Packet packet);

    @Override
    public String getCommandSenderName() {
        return username;
    }

    @Override
    public void sendChatToPlayer(ChatMessageComponent message) {
        System.out.println("[" + username + "] " + message);
    }

    @Override
    public boolean canCommandSenderUseCommand(int permissionLevel, String commandName) {
        return permissionLevel <= 0;
    }
}
