// Stand-in of MITE's MinecraftServer: one overworld on a save folder, a tick counter, the
// command manager, and the console as a command sender that may use every command.
package net.minecraft.server;

import java.io.File;

import net.minecraft.ChatMessageComponent;
import net.minecraft.ICommandSender;
import net.minecraft.SaveHandler;
import net.minecraft.ServerCommandManager;
import net.minecraft.ServerConfigurationManager;
import net.minecraft.WorldServer;

public class MinecraftServer implements ICommandSender {
    private static MinecraftServer mcServer;

    public WorldServer[] worldServers;
    private final ServerCommandManager commandManager = new ServerCommandManager();
    private final ServerConfigurationManager serverConfigManager = new ServerConfigurationManager();
    private int tickCounter;

    public MinecraftServer(File saveDirectory) {
        mcServer = this;
        worldServers = new WorldServer[] {new WorldServer(this, new SaveHandler(saveDirectory))};
    }

    public static MinecraftServer getServer() {
        return mcServer;
    }

    /**
     * Only the counter advances here, while Minecraft's tick also ticks each world and autosaves.
     */
    public void tick() {
        tickCounter++;
    }

    public int getTickCounter() {
        return tickCounter;
    }

    /**
     * Only map data is saved here, while Minecraft's stopServer also saves players and worlds and
     * stops the network.
     */
    public void stopServer() {
        for (WorldServer world : worldServers) {
            world.mapStorage.saveAllData();
        }
    }

    public ServerCommandManager getCommandManager() {
        return commandManager;
    }

    public ServerConfigurationManager getConfigurationManager() {
        return serverConfigManager;
    }

    @Override
    public String getCommandSenderName() {
        return "Server";
    }

    @Override
    public void sendChatToPlayer(ChatMessageComponent message) {
        System.out.println("[Server] " + message);
    }

    @Override
    public boolean canCommandSenderUseCommand(int permissionLevel, String commandName) {
        return true;
    }
}
