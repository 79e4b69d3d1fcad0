// Stand-in of MITE's ICommand.
package net.minecraft;

import java.util.List;

/**
 * Minecraft's ICommand also declares aliases and a username-index check, and it extends
 * Comparable.
 */
public interface ICommand {
    String getCommandName();

    String getCommandUsage(ICommandSender sender);

    void processCommand(ICommandSender sender, String[] args);

    boolean canCommandSenderUseCommand(ICommandSender sender);

    List addTabCompletionOptions(ICommandSender sender, String[] args);
}
