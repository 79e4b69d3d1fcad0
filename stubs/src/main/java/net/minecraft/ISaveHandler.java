// Stand-in of MITE's ISaveHandler.
package net.minecraft;

import java.io.File;

public interface ISaveHandler {
    IPlayerFileData getSaveHandler();

    File getMapFileFromName(String name);
}
