// Stand-in of MITE's ICommandSender.
package net.minecraft;

public interface ICommandSender {
    String getCommandSenderName();

    void sendChatToPlayer(ChatMessageComponent message);

    boolean canCommandSenderUseCommand(int permissionLevel, String commandName);
}
