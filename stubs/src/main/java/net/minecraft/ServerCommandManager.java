// Stand-in of MITE's ServerCommandManager: the server's command handler (no game commands).
package net.minecraft;

public class ServerCommandManager extends CommandHandler {
    public ServerCommandManager() {
    }
}
