// Stand-in of MITE's CommandHandler: runs a command line after the permission check, and
// completes command names or hands completion to the command.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommandHandler {
    private final Map<String, ICommand> commandMap = new TreeMap<String, ICommand>();

    public int executeCommand(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).trim().split(" +");
        ICommand command = commandMap.get(words[0]);
        if (command == null) {
            // This stub sends plain fixed text, while Minecraft's handler reports an unknown
            // command with a translated message.
            sender.sendChatToPlayer(ChatMessageComponent.createFromText("Unknown command: " + words[0]));
            return 0;
        }
        if (!command.canCommandSenderUseCommand(sender)) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromText("You do not have permission to use this command."));
            return 0;
        }
        command.processCommand(sender, Arrays.copyOfRange(words, 1, words.length));
        return 1;
    }

    /**
     * Only the command's name is mapped here, while Minecraft's handler also maps each of the
     * command's aliases.
     */
    public ICommand registerCommand(ICommand command) {
        commandMap.put(command.getCommandName(), command);
        return command;
    }

    public List getPossibleCommands(ICommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        if (words.length == 1) {
            List<String> names = new ArrayList<String>();
            for (ICommand command : commandMap.values()) {
                if (command.getCommandName().startsWith(words[0]) && command.canCommandSenderUseCommand(sender)) {
                    names.add(command.getCommandName());
                }
            }
            return names;
        }
        ICommand command = commandMap.get(words[0]);
        if (command == null || !command.canCommandSenderUseCommand(sender)) {
            return null;
        }
        return command.addTabCompletionOptions(sender, Arrays.copyOfRange(words, 1, words.length));
    }
}
