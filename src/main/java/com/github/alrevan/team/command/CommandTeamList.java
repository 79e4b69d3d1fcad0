/*
 * Admin command that lists every team from TeamService's admin views. It prints a single "none"
 * line when there are no teams. Otherwise it prints a count line followed by one line per team
 * with its name and leader. Arguments are ignored.
 */
package com.github.alrevan.team.command;

import com.github.alrevan.team.system.TeamI18n;
import com.github.alrevan.team.system.TeamService;

import java.util.List;

import net.minecraft.ChatMessageComponent;
import net.minecraft.CommandBase;
import net.minecraft.ICommandSender;
import net.minecraft.server.MinecraftServer;

public class CommandTeamList extends CommandBase {
    private static final String USAGE_KEY = "team.cmd.teamlist.syntax";

    @Override
    public String getCommandName() {
        return "teamlist";
    }

    @Override
    public int getRequiredPermissionLevel() {
        // Same operator level as the teamleader command.
        return 3;
    }

    @Override
    public String getCommandUsage(ICommandSender sender) {
        return USAGE_KEY;
    }

    @Override
    public void processCommand(ICommandSender sender, String[] args) {
        List<TeamService.AdminTeamView> teams = TeamService.getAdminTeamViews(MinecraftServer.getServer());
        if (teams.isEmpty()) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromText(TeamI18n.tr("team.cmd.teamlist.none")));
            return;
        }

        sender.sendChatToPlayer(ChatMessageComponent.createFromText(TeamI18n.trf("team.cmd.teamlist.count", teams.size())));
        // Each team goes out as its own chat message, in the order TeamService returned them.
        for (TeamService.AdminTeamView team : teams) {
            sender.sendChatToPlayer(ChatMessageComponent.createFromText(TeamI18n.trf("team.cmd.teamlist.item", team.teamName, team.leaderName)));
        }
    }
}
