// Stand-in host console: one server and one local client in this JVM, driven by lines of text
// (from standard input, or from a test). Not a game class; it plays the player and the admin.
package net.minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.lwjgl.input.Keyboard;

public class HostConsole {
    private final File saveDirectory;
    private final Minecraft mc = new Minecraft();
    private MinecraftServer server;

    public HostConsole(File saveDirectory) {
        this.saveDirectory = saveDirectory;
        this.server = new MinecraftServer(saveDirectory);
    }

    public static void main(String[] args) throws Exception {
        HostConsole console = new HostConsole(new File(args.length > 0 ? args[0] : "target/world"));
        System.out.println("Team mod stand-in host. Verbs: login join leave key click type screen cmd tab attack api tick restart quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                try {
                    console.execute(line.stripLeading());
                } catch (Exception ex) {
                    System.out.println("Error: " + ex);
                }
            }
        }
        console.server.stopServer();
    }

    public Minecraft getMinecraft() {
        return mc;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void execute(String line) throws Exception {
        String verb = line.split(" ", 2)[0];
        String text = line.length() > verb.length() ? line.substring(verb.length() + 1) : "";
        String rest = text.trim();
        String[] words = rest.split(" ");
        if (mc.currentScreen == null && (verb.equals("click") || verb.equals("type"))) {
            System.out.println("(no screen open)");
            return;
        }
        switch (verb) {
            case "login" -> login(rest);
            case "join" -> join(rest);
            case "leave" -> leave(rest);
            case "key" -> pressKey(rest);
            case "click" -> click(rest);
            case "type" -> {
                for (char typed : text.toCharArray()) {
                    mc.currentScreen.keyTyped(typed, 0);
                }
            }
            case "screen" -> printScreen();
            case "cmd" -> server.getCommandManager().executeCommand(server, rest);
            case "tab" -> System.out.println(server.getCommandManager().getPossibleCommands(server, text));
            case "attack" -> System.out.println(words[0] + " can hurt " + words[1] + ": " + player(words[1]).canAttackPlayer(player(words[0])));
            case "api" -> printApi(player(words[0]), words.length > 1 ? player(words[1]) : null);
            case "tick" -> {
                for (int i = Integer.parseInt(rest); i > 0; i--) {
                    server.tick();
                    Thread.sleep(50);
                }
            }
            case "restart" -> restart();
            default -> System.out.println("Unknown verb: " + verb);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getConfigurationManager().getPlayerForUsername(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private ServerPlayer connect(String name) {
        ServerPlayer online = server.getConfigurationManager().getPlayerForUsername(name);
        if (online != null) {
            server.getConfigurationManager().playerLoggedOut(online);
        }
        ServerPlayer player = new ServerPlayer(server.worldServers[0], name);
        new NetServerHandler(player);
        return player;
    }

    public void login(String name) {
        if (mc.thePlayer != null) {
            player(mc.thePlayer.getEntityName()).playerNetServerHandler.localClient = null;
        }
        ServerPlayer player = connect(name);
        mc.displayGuiScreen(null);
        mc.thePlayer = new EntityClientPlayerMP(name, new NetClientHandler(mc, player.playerNetServerHandler));
        server.getConfigurationManager().playerLoggedIn(player);
    }

    public void join(String name) {
        server.getConfigurationManager().playerLoggedIn(connect(name));
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        if (player.playerNetServerHandler.localClient != null) {
            mc.displayGuiScreen(null);
            mc.thePlayer = null;
        }
        server.getConfigurationManager().playerLoggedOut(player);
    }

    private void pressKey(String keyName) {
        int keyCode = Keyboard.getKeyIndex(keyName.toUpperCase());
        if (mc.currentScreen != null) {
            mc.currentScreen.keyTyped(keyName.length() == 1 ? keyName.toLowerCase().charAt(0) : 0, keyCode);
        } else {
            KeyBinding.onTick(keyCode);
        }
        mc.runTick();
    }

    private void click(String label) {
        for (Object object : mc.currentScreen.buttonList) {
            GuiButton button = (GuiButton) object;
            if (button.displayString.equals(label)) {
                mc.currentScreen.mouseClicked(button.xPosition + button.width / 2, button.yPosition + button.height / 2, 0);
                return;
            }
        }
        System.out.println("No button " + label);
    }

    private void printScreen() {
        if (mc.currentScreen == null) {
            System.out.println("(no screen open)");
            return;
        }
        mc.runTick();
        mc.fontRenderer.drawnStrings.clear();
        mc.currentScreen.drawScreen(0, 0, 0F);
        for (String text : mc.fontRenderer.drawnStrings) {
            System.out.println("  " + text);
        }
        for (Object object : mc.currentScreen.buttonList) {
            GuiButton button = (GuiButton) object;
            System.out.println("  [" + button.displayString + "]" + (button.enabled ? "" : " (disabled)"));
        }
    }

    private void printApi(ServerPlayer player, ServerPlayer other) throws Exception {
        Class<?> api = Class.forName("com.github.alrevan.team.api.TeamApiV1");
        Object instance = Class.forName("com.github.alrevan.team.api.TeamApiProvider").getMethod("get").invoke(null);
        String text = "apiVersion=" + api.getMethod("apiVersion").invoke(instance)
                + " identity=" + api.getMethod("getIdentityKey", ServerPlayer.class).invoke(instance, player)
                + " leader=" + api.getMethod("getLeaderIdentityKey", ServerPlayer.class).invoke(instance, player)
                + " inTeam=" + api.getMethod("isInTeam", ServerPlayer.class).invoke(instance, player);
        if (other != null) {
            Method sameTeam = api.getMethod("isSameTeam", ServerPlayer.class, ServerPlayer.class);
            text += " sameTeam(" + other.getEntityName() + ")=" + sameTeam.invoke(instance, player, other);
        }
        System.out.println(text);
    }

    public void restart() {
        String local = mc.thePlayer == null ? null : mc.thePlayer.getEntityName();
        List<String> remote = new ArrayList<String>();
        for (Object player : server.getConfigurationManager().playerEntityList) {
            String name = ((ServerPlayer) player).getEntityName();
            if (!name.equals(local)) {
                remote.add(name);
            }
        }
        server.stopServer();
        server = new MinecraftServer(saveDirectory);
        mc.thePlayer = null;
        for (String name : remote) {
            join(name);
        }
        if (local != null) {
            login(local);
        }
    }
}
