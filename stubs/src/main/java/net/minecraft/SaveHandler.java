// Stand-in of MITE's SaveHandler: a save folder with players/NAME.dat for each player who has
// played on it and data/NAME.dat for each saved map data.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class SaveHandler implements ISaveHandler, IPlayerFileData {
    private final File playersDirectory;
    private final File dataDirectory;

    public SaveHandler(File saveDirectory) {
        this.playersDirectory = new File(saveDirectory, "players");
        this.dataDirectory = new File(saveDirectory, "data");
        playersDirectory.mkdirs();
        dataDirectory.mkdirs();
    }

    @Override
    public IPlayerFileData getSaveHandler() {
        return this;
    }

    @Override
    public File getMapFileFromName(String name) {
        return new File(dataDirectory, name + ".dat");
    }

    @Override
    public void writePlayerData(EntityPlayer player) {
        try {
            // This stub creates only an empty file, while Minecraft writes the player's NBT into
            // it.
            new File(playersDirectory, player.getEntityName() + ".dat").createNewFile();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public String[] getAvailablePlayerDat() {
        String[] files = playersDirectory.list();
        String[] names = new String[files == null ? 0 : files.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = files[i].substring(0, files[i].length() - ".dat".length());
        }
        return names;
    }
}
