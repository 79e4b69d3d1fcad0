/*
 * Admin command that reassigns a team's leader. Every argument except the last, joined by single
 * spaces, is the team name, and the last argument is the new leader. The command then shows the
 * sender the message from TeamService's result. Tab completion splits the words the same way,
 * suggesting team names first and then that team's members.
 */
package com.github.alrevan.team.command;

import com.github.alrevan.team.system.TeamI18n;
import com.github.alrevan.team.system.TeamService;

import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.CommandBase;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

public class CommandTeamLeader extends CommandBase {
    private static final String USAGE_KEY = "team.cmd.teamleader.syntax";

    @Override
    public String getCommandName() {
        return "teamleader";
    }

    @Override
    public int getRequiredPermissionLevel() {
        // Requires permission level 3, as checked by CommandBase.
        return 3;
    }

    @Override
    public String getCommandUsage(ICommandSender sender) {
        return USAGE_KEY;
    }

    @Override
    public void processCommand(ICommandSender sender, String[] args) {
        // A team name and a leader name are both needed; with fewer words only the localized
        // syntax, wrapped in the usage message, is sent and nothing changes.
        if (args == null || args.length < 2) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromText(
                    TeamI18n.trf("team.cmd.teamleader.usage", TeamI18n.tr(getCommandUsage(sender)))));
            return;
        }

        // Example: arguments "Red Wolves Alex" give team "Red Wolves" and leader "Alex"; a
        // one-word team name means exactly two arguments.
        StringBuilder teamNameBuilder = new StringBuilder();
        for (int index = 0; index < args.length - 1; index++) {
            if (index > 0) {
                teamNameBuilder.append(" ");
            }
            teamNameBuilder.append(args[index]);
        }

        String teamName = teamNameBuilder.toString();
        String leaderName = args[args.length - 1];
        TeamService.AdminActionResult result = TeamService.adminChangeLeaderSafe(MinecraftServer.getServer(), teamName, leaderName);
        sender.sendChatToPlayer(ChatMessageComponent.createFromText(result.message));
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List addTabCompletionOptions(ICommandSender sender, String[] args) {
        if (args == null || args.length == 0) {
            return null;
        }

        MinecraftServer server = MinecraftServer.getServer();
        // With one word typed, only team names are offered.
        if (args.length == 1) {
            return getListOfStringsFromIterableMatchingLastWord(args, TeamService.getAdminTeamNames(server));
        }

        // Joins all but the last word as processCommand does and offers that team's members. If
        // that gives no members and there are only two words, the second word may still be part of
        // a two-word team name, so team names are offered again.
        if (args.length >= 2) {
            StringBuilder teamNameBuilder = new StringBuilder();
            for (int index = 0; index < args.length - 1; index++) {
                if (index > 0) {
                    teamNameBuilder.append(" ");
                }
                teamNameBuilder.append(args[index]);
            }
            List members = TeamService.getTeamMemberDisplayNames(server, teamNameBuilder.toString());
            if (members != null && !members.isEmpty()) {
                return getListOfStringsFromIterableMatchingLastWord(args, members);
            }
            if (args.length == 2) {
                return getListOfStringsFromIterableMatchingLastWord(args, TeamService.getAdminTeamNames(server));
            }
        }
        return null;
    }
}
