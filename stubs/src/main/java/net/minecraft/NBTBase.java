// Stand-in of MITE's NBTBase: a tag that MapStorage can serialize.
package net.minecraft;

import java.io.Serializable;

public abstract class NBTBase implements Serializable {
}
