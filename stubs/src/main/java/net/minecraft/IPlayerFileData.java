// Stand-in of MITE's IPlayerFileData.
package net.minecraft;

public interface IPlayerFileData {
    void writePlayerData(EntityPlayer player);

    String[] getAvailablePlayerDat();
}
