// Stand-in of MITE's CommandBase: the permission level and the tab-completion helper.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandBase implements ICommand {
    public int getRequiredPermissionLevel() {
        return 4;
    }

    @Override
    public boolean canCommandSenderUseCommand(ICommandSender sender) {
        return sender.canCommandSenderUseCommand(getRequiredPermissionLevel(), getCommandName());
    }

    @Override
    public List addTabCompletionOptions(ICommandSender sender, String[] args) {
        return null;
    }

    public static List getListOfStringsFromIterableMatchingLastWord(String[] args, Iterable candidates) {
        String lastWord = args[args.length - 1];
        List<String> matching = new ArrayList<String>();
        for (Object candidate : candidates) {
            String text = String.valueOf(candidate);
            if (text.regionMatches(true, 0, lastWord, 0, lastWord.length())) {
                matching.add(text);
            }
        }
        return matching;
    }
}
