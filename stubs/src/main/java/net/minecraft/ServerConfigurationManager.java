// Stand-in of MITE's ServerConfigurationManager: the list of online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class ServerConfigurationManager {
    public final List playerEntityList = new ArrayList();

    public void playerLoggedIn(ServerPlayer player) {
        playerEntityList.add(player);
        player.worldObj.playerEntities.add(player);
        // Player data is written at login here, while Minecraft writes it when the player logs
        // out.
        player.worldObj.getSaveHandler().getSaveHandler().writePlayerData(player);
    }

    public void playerLoggedOut(ServerPlayer player) {
        playerEntityList.remove(player);
        player.worldObj.playerEntities.remove(player);
    }

    public ServerPlayer getPlayerForUsername(String username) {
        for (Object player : playerEntityList) {
            if (((ServerPlayer) player).getEntityName().equalsIgnoreCase(username)) {
                return (ServerPlayer) player;
            }
        }
        return null;
    }
}
